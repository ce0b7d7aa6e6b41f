/*
 * Two situations for a new negotiated payment, each carrying a display text.
 */
package br.com.ralronex.tributos.domain;

public enum SituacaoPagNegociadoNovo {

    ABATIDO("Abatido"), ABERTO("ABERTO");

    private final String descricao;

    SituacaoPagNegociadoNovo(String descricao) {
        this.descricao = descricao;
    }

}
