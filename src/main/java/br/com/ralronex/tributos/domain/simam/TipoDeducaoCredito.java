package br.com.ralronex.tributos.domain.simam;

/**
 * Link row written by the SIM-AM deduction step for credits not inscribed in dívida ativa.
 */
public interface TipoDeducaoCredito {
}
