package br.com.ralronex.tributos.dto;

/**
 * A debit chosen in the mobile app for a boleto.
 * Named only in the signatures of a service interface with no implementation in this program, so
 * it has no members yet.
 */
public class DebitoBloquetoMobileDTO {
}
