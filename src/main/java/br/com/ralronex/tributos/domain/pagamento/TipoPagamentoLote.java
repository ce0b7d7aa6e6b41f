/*
 * Ways a payment lote was taken in (return file, manual entry or PIX), each with a text code for
 * EnumConverter and a separate display descricao.
 */
package br.com.ralronex.tributos.domain.pagamento;

import br.com.ralronex.core.enumerable.EnumConverter;

public enum TipoPagamentoLote implements EnumConverter<TipoPagamentoLote, String> {

    ARQUIVO("ARQUIVO", "Arquivo de retorno"),
    MANUAL("MANUAL", "Manual"),
    PIX("PIX", "PIX");

    private final String value;

    private final String descricao;

    TipoPagamentoLote(String value, String descricao) {
        this.value = value;
        this.descricao = descricao;
    }

    @Override
    public String getValue() {
        return value;
    }

    /**
     * Human-readable label, which can differ from the code: ARQUIVO has the code "ARQUIVO" but the
     * label "Arquivo de retorno".
     */
    public String getDescricao() {
        return descricao;
    }
}
