package br.com.ralronex.tributos.domain.simam;

/**
 * Record written by the SIM-AM credit update reversal steps: the header or one of its links.
 */
public interface EstornoTipoAtualizacaoCredito {
}
