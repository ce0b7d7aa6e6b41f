/*
 * Operation kinds for the history of a certidão de dívida ativa, exposed through EnumConverter as
 * String values.
 */
package br.com.ralronex.tributos.enums;

import br.com.ralronex.core.enumerable.EnumConverter;

/**
 * Each value repeats its constant's name, so renaming a constant also needs its string changed to
 * keep name() and getValue() equal.
 */
public enum CertidaoDividaAtivaHistoricoOperacaoEnum implements EnumConverter<CertidaoDividaAtivaHistoricoOperacaoEnum, String> {
    ATUALIZACAO_VALOR("ATUALIZACAO_VALOR"),
    CANCELAMENTO("CANCELAMENTO"),
    REMOCAO_DEBITO("REMOCAO_DEBITO");

    private final String value;

    CertidaoDividaAtivaHistoricoOperacaoEnum(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
