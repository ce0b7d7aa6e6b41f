/*
 * Lists the states of a daily movement. Each constant carries the code that getValue returns under
 * the EnumConverter contract, plus a display description. Each code is the same text as its
 * constant's name.
 */
package br.com.ralronex.tributos.domain.movimentacaodiaria;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum SituacaoMovimentacaoDiaria implements EnumConverter<SituacaoMovimentacaoDiaria, String> {

    TRIBUTACAO("TRIBUTACAO", "Tributação"),
    INTEGRADO("INTEGRADO", "Integrado");

    private final String value;

    private final String descricao;

    SituacaoMovimentacaoDiaria(String value, String descricao) {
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
