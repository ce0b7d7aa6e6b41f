/*
 * Five events on a parcel's situation, with Long codes 1 to 5; fromValue turns a code back into a
 * constant through a lookup built once, and TipoDeducaoEnum refers to CANCELAMENTO as its
 * write-off event.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

public enum TipoEventoSituacaoParcelaEnum implements EnumConverter<TipoEventoSituacaoParcelaEnum, Long> {

    INSCRICAO(1L),
    BAIXA_INSCRICAO_DIVIDA_ATIVA(2L),
    ESTORNO_PAGAMENTO(3L),
    RECURSO_ADMINISTRATIVO(4L),
    CANCELAMENTO(5L);

    /**
     * Built during class initialization, after every constant exists, so all five codes are in it.
     */
    private static final EnumValues<TipoEventoSituacaoParcelaEnum, Long> VALUES = EnumUtils.getEnumValuesMap(TipoEventoSituacaoParcelaEnum.class);

    private final Long value;

    TipoEventoSituacaoParcelaEnum(Long value) {
        this.value = value;
    }

    @Override
    public Long getValue() {
        return value;
    }

    public static TipoEventoSituacaoParcelaEnum fromValue(Long value) {
        return VALUES.getEnum(value);
    }
}
