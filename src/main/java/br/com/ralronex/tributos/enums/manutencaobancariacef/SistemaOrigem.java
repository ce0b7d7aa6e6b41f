/*
 * Originating system, carrying the text sent in the header.
 */
package br.com.ralronex.tributos.enums.manutencaobancariacef;

/**
 * Originating system, sent in the SISTEMA_ORIGEM header field.
 */
public enum SistemaOrigem {
    /**
     * The value equals the constant's name, but callers read getValue().
     */
    SIGCB("SIGCB");

    private final String value;

    SistemaOrigem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
