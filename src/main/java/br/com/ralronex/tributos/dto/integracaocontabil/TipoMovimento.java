/*
 * Lists the kinds of financial lot with a display text each; as the name is stored and the journal
 * filter binds names, renaming a constant breaks stored rows and those filters.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

/**
 * Kind of financial integration lot, stored by name in loteintegracaocontabil.tipolote.
 */
public enum TipoMovimento {
    PAGAMENTO("Pagamento"),
    ESTORNO_PAGAMENTO("Estorno de pagamento"),
    REABILITACAO_PAGAMENTO("Reabilitação de pagamento"),
    ESTORNO_CREDITO("Estorno de crédito");

    private final String descricao;

    TipoMovimento(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }
}
