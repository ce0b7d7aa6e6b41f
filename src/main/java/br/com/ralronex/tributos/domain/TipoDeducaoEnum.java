/*
 * Three deduction types, each with a Long code and the parcel event that records its write-off.
 * fromValue turns a code back into a constant through a lookup built once.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

public enum TipoDeducaoEnum implements EnumConverter<TipoDeducaoEnum, Long> {

    /**
     * Reverses the launch: the SIM-AM jobs report it as a reversal of the credit launch, never as a deduction.
     */
    ESTORNO(1L, TipoEventoSituacaoParcelaEnum.CANCELAMENTO),
    /**
     * Cancellation reported as a deduction of the credit (SIM-AM deductions, also in dívida ativa).
     */
    CANCELAMENTO(2L, TipoEventoSituacaoParcelaEnum.CANCELAMENTO),
    /**
     * Discount granted at payment, reported as a deduction of the credit.
     */
    DESCONTO(3L, TipoEventoSituacaoParcelaEnum.CANCELAMENTO);

    /**
     * Built during class initialization, after every constant exists, so all three codes are in
     * it.
     */
    private static final EnumValues<TipoDeducaoEnum, Long> VALUES = EnumUtils.getEnumValuesMap(TipoDeducaoEnum.class);

    private final Long value;

    /**
     * All three constants give CANCELAMENTO, so this field alone cannot tell the deduction types
     * apart.
     */
    private final TipoEventoSituacaoParcelaEnum eventoBaixa;

    TipoDeducaoEnum(Long value, TipoEventoSituacaoParcelaEnum eventoBaixa) {
        this.value = value;
        this.eventoBaixa = eventoBaixa;
    }

    @Override
    public Long getValue() {
        return value;
    }

    /**
     * Code 2 gives CANCELAMENTO; what an unknown code gives depends on EnumValues.getEnum.
     */
    public static TipoDeducaoEnum fromValue(Long value) {
        return VALUES.getEnum(value);
    }

    public TipoEventoSituacaoParcelaEnum getEventoBaixa() {
        return eventoBaixa;
    }
}
