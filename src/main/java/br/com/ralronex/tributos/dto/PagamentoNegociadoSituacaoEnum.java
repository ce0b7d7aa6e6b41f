/*
 * Maps negotiation situations to the single-letter codes that EnumConverter exposes through
 * getValue.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum PagamentoNegociadoSituacaoEnum implements EnumConverter<PagamentoNegociadoSituacaoEnum, String> {

    /**
     * EFETIVADO is coded N and CANCELADO is coded S, so the stored letter is not the first letter
     * of the situation's name.
     */
    EFETIVADO("N", "Efetivado"),
    CANCELADO("S", "Cancelado");

    private final String value;

    private final String descricao;

    PagamentoNegociadoSituacaoEnum(String value, String descricao) {
        this.value = value;
        this.descricao = descricao;
    }

    @Override
    public String getValue() {
        return value;
    }

    public String getDescricao() {
        return descricao;
    }
}
