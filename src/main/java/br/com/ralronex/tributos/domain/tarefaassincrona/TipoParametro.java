/*
 * Two parameter kinds, DATA and TEXTO, each storing a string code equal to its own name, which
 * getValue returns.
 */
package br.com.ralronex.tributos.domain.tarefaassincrona;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum TipoParametro implements EnumConverter<TipoParametro, String> {
    DATA("DATA"),
    TEXTO("TEXTO");

    private final String value;

    TipoParametro(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
