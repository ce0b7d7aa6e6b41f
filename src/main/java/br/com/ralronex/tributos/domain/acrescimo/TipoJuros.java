/*
 * Interest modes MES_CHEIO and PRO_RATA, each converted through EnumConverter to a string equal to
 * its constant name.
 */
package br.com.ralronex.tributos.domain.acrescimo;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum TipoJuros implements EnumConverter<TipoJuros, String> {

    MES_CHEIO("MES_CHEIO"),
    PRO_RATA("PRO_RATA");

    private final String value;

    TipoJuros(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
