package br.com.ralronex.tributos.domain.simam;

/**
 * Link row written by the SIM-AM dívida ativa monetary update step.
 */
public interface TipoAtualizacaoMonetariaCreditoDA {
}
