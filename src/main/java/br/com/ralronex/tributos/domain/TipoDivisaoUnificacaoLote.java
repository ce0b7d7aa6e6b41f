/*
 * Single-constant enum whose stored value, "U", differs from the constant name; getValue returns
 * "U".
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum TipoDivisaoUnificacaoLote implements EnumConverter<TipoDivisaoUnificacaoLote, String> {

    UNIFICACAO("U");

    private final String value;

    TipoDivisaoUnificacaoLote(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
