package br.com.ralronex.tributos.ws.rest.dto;

/**
 * Request of the external API to create a debit.
 * Named only in the signatures of a service interface with no implementation in this program, so
 * it has no members yet.
 */
public class GerarDebitoRequestDTO {
}
