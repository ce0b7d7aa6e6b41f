package br.com.ralronex.tributos.domain.simam;

/**
 * Link row written by the SIM-AM credit collection reversal step.
 */
public interface EstornoTipoArrecadacaoCredito {
}
