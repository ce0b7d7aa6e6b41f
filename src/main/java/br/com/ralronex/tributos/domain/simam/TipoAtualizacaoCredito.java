package br.com.ralronex.tributos.domain.simam;

/**
 * Record written by the SIM-AM credit update step: the header or one of its links.
 */
public interface TipoAtualizacaoCredito {
}
