package br.com.ralronex.tributos.domain.simam;

/**
 * Record written by the SIM-AM dívida ativa deduction step: the header or one of its links.
 */
public interface TipoDeducaoDividaAtiva {
}
