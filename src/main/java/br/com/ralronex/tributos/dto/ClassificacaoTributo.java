/*
 * Maps one-letter codes to the parts of a collected tributo. getValue gives the letter and
 * fromValue turns a letter back into its constant through a lookup built once when the class
 * loads, so for example "J" gives JUROS and "F" gives JUROS_FINANCIAMENTO.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

/**
 * Part of a collected tributo sent to accounting, stored by its one-letter code
 * (loteitemintegracaocontabil.classificacaotributo).
 */
public enum ClassificacaoTributo implements EnumConverter<ClassificacaoTributo, String> {
    PRINCIPAL("P"),
    JUROS("J"),
    MULTA("M"),
    CORRECAO("C"),
    JUROS_FINANCIAMENTO("F");

    /**
     * Declared after the constants, which Java initializes first, so the lookup sees all five
     * codes.
     */
    private static final EnumValues<ClassificacaoTributo, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(ClassificacaoTributo.class);

    private final String value;

    ClassificacaoTributo(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * Null gives null; a code of no constant throws IllegalArgumentException.
     */
    public static ClassificacaoTributo fromValue(String value) {
        return ENUM_VALUES.getEnum(value);
    }
}
