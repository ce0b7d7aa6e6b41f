package br.com.ralronex.tributos.ws.rest.dto;

/**
 * A line of the external debit statement.
 * Named only in the signatures of a service interface with no implementation in this program, so
 * it has no members yet.
 */
public class DebitoExtratoDTO {
}
