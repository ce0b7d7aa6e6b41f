package br.com.ralronex.tributos.dto;

/**
 * The values of the appraisal reports (laudos) valued together.
 * Named only in the signatures of a service interface with no implementation in this program, so
 * it has no members yet.
 */
public class ValoresLaudoDTO {
}
