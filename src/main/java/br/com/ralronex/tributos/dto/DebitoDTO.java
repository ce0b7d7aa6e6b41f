package br.com.ralronex.tributos.dto;

/**
 * A debit as the external (portal and mobile) API returns it.
 * Named only in the signatures of a service interface with no implementation in this program, so
 * it has no members yet.
 */
public class DebitoDTO {
}
