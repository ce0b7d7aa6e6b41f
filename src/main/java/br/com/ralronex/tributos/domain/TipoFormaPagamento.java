/*
 * Two ways of paying, single quota or installments, each storing text equal to its name, which
 * getValue returns.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum TipoFormaPagamento implements EnumConverter<TipoFormaPagamento, String> {

    COTA_UNICA("COTA_UNICA"),
    PARCELADO("PARCELADO");

    private final String value;

    TipoFormaPagamento(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
