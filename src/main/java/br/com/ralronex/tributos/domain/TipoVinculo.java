/*
 * Two binding kinds, PRINCIPAL and CORESPONSAVEL, each converted through EnumConverter to a string
 * equal to its constant name.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum TipoVinculo implements EnumConverter<TipoVinculo, String> {

    PRINCIPAL("PRINCIPAL"),
    CORESPONSAVEL("CORESPONSAVEL");

    private final String value;

    TipoVinculo(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
