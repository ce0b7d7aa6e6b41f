package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

public enum TipoDeducaoEnum implements EnumConverter<TipoDeducaoEnum, Long> {

    ESTORNO(1L, TipoEventoSituacaoParcelaEnum.ESTORNO_PAGAMENTO);

    private static final EnumValues<TipoDeducaoEnum, Long> VALUES = EnumUtils.getEnumValuesMap(TipoDeducaoEnum.class);

    private final Long value;

    private final TipoEventoSituacaoParcelaEnum eventoBaixa;

    TipoDeducaoEnum(Long value, TipoEventoSituacaoParcelaEnum eventoBaixa) {
        this.value = value;
        this.eventoBaixa = eventoBaixa;
    }

    @Override
    public Long getValue() {
        return value;
    }

    public static TipoDeducaoEnum fromValue(Long value) {
        return VALUES.getEnum(value);
    }

    public TipoEventoSituacaoParcelaEnum getEventoBaixa() {
        return eventoBaixa;
    }
}
