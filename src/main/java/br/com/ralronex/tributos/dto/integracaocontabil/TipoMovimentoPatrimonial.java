/*
 * Pairs each movement with its reversal or reinstatement where one exists: cancelling and
 * parcelling have a reversal, and parcelling also a reinstatement. The display text is descricao,
 * while the stored and grouping key is the name.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

/**
 * Kind of asset movement of an itemintegracaopatrimonial row, stored by name: one per kind of
 * movement the patrimonial integration gathers.
 */
public enum TipoMovimentoPatrimonial {
    INSCRICAO_DIVERSA("Inscrição diversa"),
    CANCELAMENTO("Cancelamento"),
    ESTORNO_CANCELAMENTO("Estorno de cancelamento"),
    PARCELAMENTO("Parcelamento"),
    ESTORNO_PARCELAMENTO("Estorno de parcelamento"),
    REABILITACAO_PARCELAMENTO("Reabilitação de parcelamento");

    private final String descricao;

    TipoMovimentoPatrimonial(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }
}
