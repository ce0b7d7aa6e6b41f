package br.com.ralronex.tributos.dto;

/**
 * The parameters for creating the debit of an appraisal report (laudo).
 * Named only in the signatures of a service interface with no implementation in this program, so
 * it has no members yet.
 */
public class ParamGeraDebitoLaudoDTO {
}
