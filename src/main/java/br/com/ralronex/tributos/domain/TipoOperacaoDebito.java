/*
 * Outcomes of a debit operation, none, debit created or installment created, each storing text
 * equal to its name for getValue.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum TipoOperacaoDebito implements EnumConverter<TipoOperacaoDebito, String> {

    NENHUMA_OPERACAO("NENHUMA_OPERACAO"),
    DEBITO_GERADO("DEBITO_GERADO"),
    PARCELA_GERADA("PARCELA_GERADA");

    private final String value;

    TipoOperacaoDebito(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
