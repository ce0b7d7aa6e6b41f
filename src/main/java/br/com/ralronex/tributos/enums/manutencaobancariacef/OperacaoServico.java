/*
 * Service operations, each carrying the text sent for it, which equals its name.
 */
package br.com.ralronex.tributos.enums.manutencaobancariacef;

/**
 * Operation requested from the service, sent in the OPERACAO header field.
 */
public enum OperacaoServico {
    /**
     * INCLUI_BOLETO is the only operation, so no other value can be built from this enum.
     */
    INCLUI_BOLETO("INCLUI_BOLETO");

    private final String value;

    OperacaoServico(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
