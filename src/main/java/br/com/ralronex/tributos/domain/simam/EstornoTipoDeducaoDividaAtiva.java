package br.com.ralronex.tributos.domain.simam;

/**
 * Link row written by the SIM-AM dívida ativa deduction reversal step.
 */
public interface EstornoTipoDeducaoDividaAtiva {
}
