/*
 * Two emission origins, AISE and AISE_WEB, each stored as the string equal to its constant name
 * through EnumConverter.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum OrigemEmissao implements EnumConverter<OrigemEmissao, String> {

    AISE("AISE"),
    AISE_WEB("AISE_WEB");

    private final String value;

    OrigemEmissao(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
