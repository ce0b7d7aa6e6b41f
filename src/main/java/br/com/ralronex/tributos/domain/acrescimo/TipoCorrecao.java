/*
 * Two correction bases, DATA_LANCAMENTO and DATA_VENCIMENTO, each converted through EnumConverter
 * to a string equal to its constant name.
 */
package br.com.ralronex.tributos.domain.acrescimo;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum TipoCorrecao implements EnumConverter<TipoCorrecao, String> {

    DATA_LANCAMENTO("DATA_LANCAMENTO"),
    DATA_VENCIMENTO("DATA_VENCIMENTO");

    private final String value;

    TipoCorrecao(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
