/*
 * The two kinds of calculation, each carrying as its value the same text as its name.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

/**
 * A simple calculation traces its formulas; a general one runs them for every cadastro without the
 * trace.
 */
public enum TipoCalculo implements EnumConverter<TipoCalculo, String> {
    SIMPLES("SIMPLES"),
    GERAL("GERAL");

    private final String value;

    TipoCalculo(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
