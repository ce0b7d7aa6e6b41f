/*
 * Service version, carrying the text sent in the header.
 */
package br.com.ralronex.tributos.enums.manutencaobancariacef;

/**
 * Version of the boleto maintenance service, sent in the VERSAO header field.
 */
public enum VersaoServico {
    /**
     * The value 1.2 differs from the constant's name, so callers must send getValue(), not name().
     */
    VERSION_ONE_DOT_TWO("1.2");

    private final String value;

    VersaoServico(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
