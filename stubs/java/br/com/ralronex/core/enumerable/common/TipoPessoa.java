// Stand-in for the maker's core library (not served by any registry): natural or legal person, coded 'F'/'J'.
package br.com.ralronex.core.enumerable.common;

import br.com.ralronex.core.enumerable.EnumConverter;

/**
 * Stored as its code ('F' or 'J') through {@link TipoPessoaConverter}, which applies to every
 * attribute of this type.
 */
public enum TipoPessoa implements EnumConverter<TipoPessoa, String> {
    FISICA("F"),
    JURIDICA("J");

    private final String value;

    TipoPessoa(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * Null or blank gives null; any other code that is not 'F' or 'J' throws IllegalArgumentException.
     */
    public static TipoPessoa fromValue(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        for (TipoPessoa tipoPessoa : values()) {
            if (tipoPessoa.value.equalsIgnoreCase(value.trim())) {
                return tipoPessoa;
            }
        }
        throw new IllegalArgumentException(String.format("Tipo de pessoa inválido: %s", value));
    }
}
