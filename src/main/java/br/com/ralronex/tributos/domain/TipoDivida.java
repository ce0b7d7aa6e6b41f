/*
 * Two kinds of debt, each storing text equal to its name, which getValue returns through
 * EnumConverter.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum TipoDivida implements EnumConverter<TipoDivida, String> {

    IPTU("IPTU"),
    ISS_HOMOLOGADO("ISS_HOMOLOGADO");

    private final String value;

    TipoDivida(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
