/*
 * Lists the states of a petição lot, each with the value stored through EnumConverter and a label
 * for display; the only state so far is the one after simulation.
 */
package br.com.ralronex.tributos.domain.documento.peticao;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum SituacaoLotePeticao implements EnumConverter<SituacaoLotePeticao, String> {
    SIMULACAO_GERADA("SIMULACAO_GERADA", "Simulação Gerada");

    private final String value;
    private final String descricao;

    SituacaoLotePeticao(String value, String descricao) {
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
