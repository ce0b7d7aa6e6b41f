/*
 * States of a credit refund, each stored as a one-letter code with a description for display.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum SituacaoDevolucaoCredito implements EnumConverter<SituacaoDevolucaoCredito, String> {

    AGUARDANDO("A", "Aguardando"),
    DEVOLVIDO("D", "Devolvido"),
    CANCELADO("C", "Cancelado"),
    INUTILIZADO("I", "Inutilizado");

    /**
     * The one-letter code getValue returns, for example "D" for DEVOLVIDO; a new state needs a
     * letter none of the others uses.
     */
    private final String value;

    private final String descricao;

    SituacaoDevolucaoCredito(String value, String descricao) {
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
