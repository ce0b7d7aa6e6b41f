/*
 * Maps the two SIM-AM credit operations, launch in the exercise and balance set-up, to their Long
 * codes and back through an EnumValues map built once when the enum loads.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

/**
 * SIM-AM operation of a credit launch, stored by its code. The balance set-up (implantação de saldo)
 * launches every credit with code 2.
 */
public enum TipoOperacaoCredito implements EnumConverter<TipoOperacaoCredito, Long> {
    LANCAMENTO_EXERCICIO(1L),
    IMPLANTACAO_SALDO(2L);

    private static final EnumValues<TipoOperacaoCredito, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoOperacaoCredito.class);

    private final Long value;

    TipoOperacaoCredito(Long value) {
        this.value = value;
    }

    @Override
    public Long getValue() {
        return value;
    }

    /**
     * Null gives null; a code of no constant throws IllegalArgumentException.
     */
    public static TipoOperacaoCredito fromValue(Long value) {
        // Example: 1L gives LANCAMENTO_EXERCICIO and 2L gives IMPLANTACAO_SALDO.
        return ENUM_VALUES.getEnum(value);
    }
}
