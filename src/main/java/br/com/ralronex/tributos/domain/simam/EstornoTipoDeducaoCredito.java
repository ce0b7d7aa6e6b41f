package br.com.ralronex.tributos.domain.simam;

/**
 * Link row written by the SIM-AM credit deduction reversal step.
 */
public interface EstornoTipoDeducaoCredito {
}
