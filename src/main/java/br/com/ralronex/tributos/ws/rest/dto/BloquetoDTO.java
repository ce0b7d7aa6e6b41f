package br.com.ralronex.tributos.ws.rest.dto;

/**
 * A boleto issued through the external API.
 * Named only in the signatures of a service interface with no implementation in this program, so
 * it has no members yet.
 */
public class BloquetoDTO {
}
