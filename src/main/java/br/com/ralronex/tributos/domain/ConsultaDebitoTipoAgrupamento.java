/*
 * Lists the grouping kinds of a ConsultaDebito, each carrying the string returned by getValue for
 * EnumConverter. The only value equals its constant's name.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum ConsultaDebitoTipoAgrupamento implements EnumConverter<ConsultaDebitoTipoAgrupamento, String> {
    SALDO_ANALITICO_CONTRIBUINTE_PRIMEIRA_CARGA("SALDO_ANALITICO_CONTRIBUINTE_PRIMEIRA_CARGA");

    private final String value;

    ConsultaDebitoTipoAgrupamento(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
