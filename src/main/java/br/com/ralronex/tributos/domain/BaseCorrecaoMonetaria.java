/*
 * Lists whether monetary correction is worked out on the original value or the updated value; each
 * constant's value is its own name.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum BaseCorrecaoMonetaria implements EnumConverter<BaseCorrecaoMonetaria, String> {

    VALOR_ORIGINAL("VALOR_ORIGINAL"),
    VALOR_ATUALIZADO("VALOR_ATUALIZADO");

    private final String value;

    BaseCorrecaoMonetaria(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
