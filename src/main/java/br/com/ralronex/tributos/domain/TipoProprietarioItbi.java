/*
 * Roles of a pessoa in an ITBI, each storing text equal to its name; the role forms part of the
 * ProprietarioItbiId key.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum TipoProprietarioItbi implements EnumConverter<TipoProprietarioItbi, String> {

    ATUAL("ATUAL"),
    VENDEDOR("VENDEDOR"),
    COMPRADOR("COMPRADOR");

    private final String value;

    TipoProprietarioItbi(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
