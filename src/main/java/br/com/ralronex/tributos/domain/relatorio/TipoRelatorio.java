/*
 * The single-letter codes "S" and "U" differ from the constant names, so the code form comes from
 * getValue, not name().
 */
package br.com.ralronex.tributos.domain.relatorio;

import br.com.ralronex.core.enumerable.EnumConverter;

/**
 * Kind of report: one shipped with the system or one a user customised.
 */
public enum TipoRelatorio implements EnumConverter<TipoRelatorio, String> {
    SISTEMA("S"),
    USUARIO("U");

    private final String value;

    TipoRelatorio(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
