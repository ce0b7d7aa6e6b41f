/*
 * Index kinds of an entidade correction, each converted to a text code equal to its name. These
 * codes must match the DiscriminatorValue strings of the EntidadeCorrecaoIndice subclasses.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum EntidadeCorrecaoIndiceEnum implements EnumConverter<EntidadeCorrecaoIndiceEnum, String> {

    CORRECAO("CORRECAO"),
    JUROS("JUROS"),
    MULTA("MULTA");

    private final String value;

    EntidadeCorrecaoIndiceEnum(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
