/*
 * Lists the situations a comunicado may be set to, with CANCELADO the only one, each holding the
 * String stored through EnumConverter.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum SituacaoComunicado implements EnumConverter<SituacaoComunicado, String> {

    CANCELADO("CANCELADO");

    private final String value;

    SituacaoComunicado(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
