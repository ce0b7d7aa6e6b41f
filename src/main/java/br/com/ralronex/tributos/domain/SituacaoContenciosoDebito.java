/*
 * Three states of a contencioso over a debit, awaiting an opinion, granted and refused, each
 * storing text equal to its name, which getValue returns.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum SituacaoContenciosoDebito implements EnumConverter<SituacaoContenciosoDebito, String> {

    AGUARDANDOPARECER("AGUARDANDOPARECER"),
    DEFERIDO("DEFERIDO"),
    INDEFERIDO("INDEFERIDO");

    private final String value;

    SituacaoContenciosoDebito(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
