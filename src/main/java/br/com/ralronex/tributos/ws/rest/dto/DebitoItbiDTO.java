package br.com.ralronex.tributos.ws.rest.dto;

/**
 * An ITBI debit for which the external API issues a boleto.
 * Named only in the signatures of a service interface with no implementation in this program, so
 * it has no members yet.
 */
public class DebitoItbiDTO {
}
