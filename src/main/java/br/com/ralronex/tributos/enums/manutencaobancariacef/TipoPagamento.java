/*
 * Payment rule, carrying the text sent for it.
 */
package br.com.ralronex.tributos.enums.manutencaobancariacef;

/**
 * Payment rule sent in PAGAMENTO/TIPO. The value is the constant name, as with the other service enums.
 */
public enum TipoPagamento {
    /**
     * This is the only rule, so every boleto built from this enum refuses divergent amounts.
     */
    NAO_ACEITA_VALOR_DIVERGENTE("NAO_ACEITA_VALOR_DIVERGENTE");

    private final String value;

    TipoPagamento(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
