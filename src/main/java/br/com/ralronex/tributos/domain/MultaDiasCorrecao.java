/*
 * Two constants, DIAS_CORRIDOS and DIAS_UTEIS, each converted to and from the identical string
 * that getValue returns.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum MultaDiasCorrecao implements EnumConverter<MultaDiasCorrecao, String> {

    DIAS_CORRIDOS("DIAS_CORRIDOS"),
    DIAS_UTEIS("DIAS_UTEIS");

    private final String value;

    MultaDiasCorrecao(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
