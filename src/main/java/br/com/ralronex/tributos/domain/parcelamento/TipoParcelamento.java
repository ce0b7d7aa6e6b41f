/*
 * Agreement kinds, first agreement or re-agreement, each with a text code equal to its constant
 * name and a capitalised descricao for display.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum TipoParcelamento implements EnumConverter<TipoParcelamento, String> {

    PARCELAMENTO("PARCELAMENTO", "Parcelamento"),
    REPARCELAMENTO("REPARCELAMENTO", "Reparcelamento");

    private final String value;

    private final String descricao;

    TipoParcelamento(String value, String descricao) {
        this.value = value;
        this.descricao = descricao;
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * Label for screens: "Reparcelamento" for REPARCELAMENTO, whose code is the upper-case form.
     */
    public String getDescricao() {
        return descricao;
    }
}
