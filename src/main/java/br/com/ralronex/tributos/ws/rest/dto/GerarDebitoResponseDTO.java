package br.com.ralronex.tributos.ws.rest.dto;

/**
 * Answer of the external API after creating a debit.
 * Named only in the signatures of a service interface with no implementation in this program, so
 * it has no members yet.
 */
public class GerarDebitoResponseDTO {
}
