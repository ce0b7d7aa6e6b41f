/*
 * Enumerates three revenue origins, each holding a fixed Long code. getValue hands the code to
 * EnumConverter, and fromValue resolves it back through a lookup table built from the constants
 * when the class initialises.
 */
package br.com.ralronex.tributos.dto.diarioarrecadacao;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

/**
 * Origin of a collected revenue, stored by its code: 1 needs a credit number, 2 a dívida ativa number.
 * The daily collection report also reads the names (OUTRAS_RECEITAS).
 */
public enum TipoOrigemReceita implements EnumConverter<TipoOrigemReceita, Long> {
    /**
     * The codes 1, 2 and 3 are what gets stored, so changing or reusing one changes how existing
     * rows are read back.
     */
    CREDITO(1L),
    DIVIDA_ATIVA(2L),
    OUTRAS_RECEITAS(3L);

    private static final EnumValues<TipoOrigemReceita, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoOrigemReceita.class);

    private final Long value;

    TipoOrigemReceita(Long value) {
        this.value = value;
    }

    @Override
    public Long getValue() {
        return value;
    }

    /**
     * Null gives null; a code of no constant throws IllegalArgumentException.
     */
    public static TipoOrigemReceita fromValue(Long value) {
        return ENUM_VALUES.getEnum(value);
    }
}
