/*
 * Four constants, NENHUM plus DIARIO, MENSAL and ANUAL, each storing text equal to its name, which
 * getValue returns through EnumConverter.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum PeriodoMultaEspecial implements EnumConverter<PeriodoMultaEspecial, String> {

    NENHUM("NENHUM"),
    DIARIO("DIARIO"),
    MENSAL("MENSAL"),
    ANUAL("ANUAL");

    private final String value;

    PeriodoMultaEspecial(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
