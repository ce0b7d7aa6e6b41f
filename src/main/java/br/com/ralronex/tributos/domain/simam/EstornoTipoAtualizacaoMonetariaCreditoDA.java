package br.com.ralronex.tributos.domain.simam;

/**
 * Link row written by the SIM-AM dívida ativa monetary update reversal step. It extends
 * EstornoTipoAtualizacaoCredito because that step's chunk is typed with the credit update reversal.
 */
public interface EstornoTipoAtualizacaoMonetariaCreditoDA extends EstornoTipoAtualizacaoCredito {
}
