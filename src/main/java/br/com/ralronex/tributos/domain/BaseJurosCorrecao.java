/*
 * Lists whether juros are worked out on the original value or the corrected value; each constant's
 * value is its own name.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum BaseJurosCorrecao implements EnumConverter<BaseJurosCorrecao, String> {

    VALOR_ORIGINAL("VALOR_ORIGINAL"),
    VALOR_CORRIGIDO("VALOR_CORRIGIDO");

    private final String value;

    BaseJurosCorrecao(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
