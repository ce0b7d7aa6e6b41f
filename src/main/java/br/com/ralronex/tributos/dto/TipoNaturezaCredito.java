/*
 * Maps the two SIM-AM credit natures to their Long codes and back, through an EnumValues map built
 * once when the enum loads.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

/**
 * SIM-AM nature of a credit, stored by its code: 1 when the tributo classification is taxable
 * (tributavel = 'S'), 2 otherwise.
 */
public enum TipoNaturezaCredito implements EnumConverter<TipoNaturezaCredito, Long> {
    TRIBUTARIA(1L),
    NAO_TRIBUTARIA(2L);

    private static final EnumValues<TipoNaturezaCredito, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoNaturezaCredito.class);

    private final Long value;

    TipoNaturezaCredito(Long value) {
        this.value = value;
    }

    @Override
    public Long getValue() {
        return value;
    }

    /**
     * Null gives null; a code of no constant throws IllegalArgumentException.
     */
    public static TipoNaturezaCredito fromValue(Long value) {
        // Example: 1L gives TRIBUTARIA and 2L gives NAO_TRIBUTARIA.
        return ENUM_VALUES.getEnum(value);
    }
}
