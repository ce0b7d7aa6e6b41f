/*
 * Carnê states exposed through EnumConverter as String values equal to their names.
 */
package br.com.ralronex.tributos.enums;

import br.com.ralronex.core.enumerable.EnumConverter;

/**
 * A value that is neither ERRO nor GERADO has no constant, so only these two states can be
 * represented.
 */
public enum SituacaoCarne implements EnumConverter<SituacaoCarne, String> {
    ERRO("ERRO"),
    GERADO("GERADO");

    private final String value;

    SituacaoCarne(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
