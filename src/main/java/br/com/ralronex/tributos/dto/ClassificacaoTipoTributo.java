/*
 * Maps integer codes to tributo classifications. Each constant keeps its code and getValue returns
 * it, while fromValue finds the constant through a lookup built once from the enum class. The
 * codes run from 1 to 7 in declaration order, so for example 5 gives PRECO_PUBLICO.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

/**
 * Classification of a tributo type (tribclassificacaoreceitatipo.classificacaoreceitatipo), stored by
 * its code. The SIM-AM readers use codes 1 to 7 (6 is left out of the credit launches).
 */
public enum ClassificacaoTipoTributo implements EnumConverter<ClassificacaoTipoTributo, Integer> {
    IMPOSTO(1),
    TAXA(2),
    CONTRIBUICAO_MELHORIA(3),
    CONTRIBUICAO(4),
    PRECO_PUBLICO(5),
    OUTRAS_RECEITAS(6),
    MULTA(7);

    /**
     * Declared after the constants, which Java initializes first, so the lookup is built when all
     * seven constants already exist.
     */
    private static final EnumValues<ClassificacaoTipoTributo, Integer> ENUM_VALUES = EnumUtils.getEnumValuesMap(ClassificacaoTipoTributo.class);

    private final Integer value;

    ClassificacaoTipoTributo(Integer value) {
        this.value = value;
    }

    @Override
    public Integer getValue() {
        return value;
    }

    /**
     * Null gives null; a code of no constant throws IllegalArgumentException.
     */
    public static ClassificacaoTipoTributo fromValue(Integer value) {
        return ENUM_VALUES.getEnum(value);
    }
}
