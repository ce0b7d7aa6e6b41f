/*
 * Single-constant enum whose stored value is the same text as its name, returned by getValue
 * through EnumConverter.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum Periodo implements EnumConverter<Periodo, String> {

    INTEGRAL("INTEGRAL");

    private final String value;

    Periodo(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
