package br.com.ralronex.tributos.dto;

/**
 * Debits grouped by the payment forms available on the web (cota única).
 * Named only in the signatures of a service interface with no implementation in this program, so
 * it has no members yet.
 */
public class DebitoParcelaTributoCotaUnicaDTO {
}
