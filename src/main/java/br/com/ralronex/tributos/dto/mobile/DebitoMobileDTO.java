package br.com.ralronex.tributos.dto.mobile;

/**
 * A debit in the mobile app's format.
 * Named only in the signatures of a service interface with no implementation in this program, so
 * it has no members yet.
 */
public class DebitoMobileDTO {
}
