/*
 * Two-state status of an ITBI; each constant stores text equal to its name, and getValue returns
 * that text through EnumConverter.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

/**
 * An ITBI is ABERTO until its debit is paid and the property passes to the buyers (TRANSFERIDO).
 */
public enum SituacaoItbi implements EnumConverter<SituacaoItbi, String> {
    ABERTO("ABERTO"),
    TRANSFERIDO("TRANSFERIDO");

    private final String value;

    SituacaoItbi(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
