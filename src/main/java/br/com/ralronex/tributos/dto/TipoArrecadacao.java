/*
 * Maps the four SIM-AM collection kinds to their Long codes 1 to 4 and back, through an EnumValues
 * map built once when the enum loads.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

/**
 * SIM-AM kind of a collection (tceArrecadacaoTipoCredito.idtipoarrecadacao), stored by its code.
 */
public enum TipoArrecadacao implements EnumConverter<TipoArrecadacao, Long> {
    PRINCIPAL(1L),
    JUROS(2L),
    MULTA(3L),
    ATUALIZACAO_MONETARIA(4L);

    private static final EnumValues<TipoArrecadacao, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoArrecadacao.class);

    private final Long value;

    TipoArrecadacao(Long value) {
        this.value = value;
    }

    @Override
    public Long getValue() {
        return value;
    }

    /**
     * Null gives null; a code of no constant throws IllegalArgumentException.
     */
    public static TipoArrecadacao fromValue(Long value) {
        // Example: 3L gives MULTA and 4L gives ATUALIZACAO_MONETARIA.
        return ENUM_VALUES.getEnum(value);
    }
}
