/*
 * Kinds of boleto, each storing text equal to its name; fromValue turns stored text back into a
 * constant through a lookup built once.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

public enum TipoBloqueto implements EnumConverter<TipoBloqueto, String> {
    AGRUPADO("AGRUPADO"),
    COTA_UNICA("COTA_UNICA"),
    PARCELADO("PARCELADO");

    /**
     * Built during class initialization, after every constant exists, so all three are in it; what
     * getEnum gives for unknown text depends on EnumValues.
     */
    private static final EnumValues<TipoBloqueto, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoBloqueto.class);

    private final String value;

    TipoBloqueto(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }

    public static TipoBloqueto fromValue(String value) {
        return ENUM_VALUES.getEnum(value);
    }
}
