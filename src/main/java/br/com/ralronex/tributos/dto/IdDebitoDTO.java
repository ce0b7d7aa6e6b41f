package br.com.ralronex.tributos.dto;

/**
 * Identification of one debit sent by the external API.
 * Named only in the signatures of a service interface with no implementation in this program, so
 * it has no members yet.
 */
public class IdDebitoDTO {
}
