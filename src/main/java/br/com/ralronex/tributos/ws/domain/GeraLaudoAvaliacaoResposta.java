package br.com.ralronex.tributos.ws.domain;

/**
 * The legacy web service's answer to generating an appraisal report (laudo).
 * Named only in the signatures of a service interface with no implementation in this program, so
 * it has no members yet.
 */
public class GeraLaudoAvaliacaoResposta {
}
