package br.com.ralronex.tributos.domain.simam;

/**
 * Link row written by the SIM-AM credit collection step.
 */
public interface TipoArrecadacaoCredito {
}
