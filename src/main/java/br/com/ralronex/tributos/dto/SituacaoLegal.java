/*
 * Names a debt's legal situation with its Integer code 0 to 2 and resolves a code back to its
 * constant through an EnumValues map built once when the enum loads.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

public enum SituacaoLegal implements EnumConverter<SituacaoLegal, Integer> {

    NO_EXERCICIO(0),
    DIVIDA_ATIVA(1),
    JUIZO(2);

    private static final EnumValues<SituacaoLegal, Integer> VALUES = EnumUtils.getEnumValuesMap(SituacaoLegal.class);

    private final Integer value;

    SituacaoLegal(Integer value) {
        this.value = value;
    }

    @Override
    public Integer getValue() {
        return value;
    }

    /**
     * Returns the same Integer as getValue.
     */
    public Integer getCodigo() {
        return value;
    }

    /**
     * Example: 1 gives DIVIDA_ATIVA and 2 gives JUIZO.
     */
    public static SituacaoLegal fromValue(Integer value) {
        return VALUES.getEnum(value);
    }
}
