/*
 * Maps the Long codes of credit-update kinds to constants, in both directions.
 */
package br.com.ralronex.tributos.enums;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

/**
 * SIM-AM kind of a credit update (idTipoAtualizacaoCredito), stored by its code.
 */
public enum TipoAtualizacaoCreditoSimAm implements EnumConverter<TipoAtualizacaoCreditoSimAm, Long> {
    ATUALIZACAO_MONETARIA(1L),
    JUROS(2L),
    MULTA(3L);

    /**
     * Enum statics are initialised after the constants, so the map is built once, holding all
     * three codes.
     */
    private static final EnumValues<TipoAtualizacaoCreditoSimAm, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoAtualizacaoCreditoSimAm.class);

    private final Long value;

    TipoAtualizacaoCreditoSimAm(Long value) {
        this.value = value;
    }

    @Override
    public Long getValue() {
        return value;
    }

    /**
     * Null gives null; a code of no constant throws IllegalArgumentException.
     */
    public static TipoAtualizacaoCreditoSimAm fromValue(Long value) {
        // For example, fromValue(2L) returns JUROS.
        return ENUM_VALUES.getEnum(value);
    }
}
