/*
 * Open or closed state of a Contencioso; each constant's getValue string equals its name.
 * Contencioso.from sets ABERTO only when no state is set yet.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum ContenciosoSituacaoEnum implements EnumConverter<ContenciosoSituacaoEnum, String> {

    ABERTO("ABERTO"),
    ENCERRADO("ENCERRADO");

    private final String value;

    ContenciosoSituacaoEnum(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
