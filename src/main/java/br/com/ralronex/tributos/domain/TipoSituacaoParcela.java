/*
 * Installment situations, each persisted through EnumConverter as a string identical to its
 * constant name.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum TipoSituacaoParcela implements EnumConverter<TipoSituacaoParcela, String> {

    ABERTO("ABERTO"),
    PAGO("PAGO"),
    RECURSO_ADMINISTRATIVO("RECURSO_ADMINISTRATIVO"),
    CANCELADO("CANCELADO");

    private final String value;

    TipoSituacaoParcela(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * Returns a boxed Boolean that is never null: true only for ABERTO.
     */
    public Boolean isAberto() {
        return ABERTO.equals(this);
    }
}
