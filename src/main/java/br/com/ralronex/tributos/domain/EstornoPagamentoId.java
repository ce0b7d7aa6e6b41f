/*
 * Composite key of a payment reversal, with @Data equals comparing all three fields.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.Data;

/**
 * New reversals are created with entidade and exercicio only; the number comes from its sequence.
 */
@Data
@Embeddable
public class EstornoPagamentoId implements Serializable {

    private Long entidade;

    private Long exercicio;

    /**
     * Until this number is assigned, two new keys with the same entidade and exercicio compare
     * equal.
     */
    @EloSequence(sequenceName = "S_TRIBESTORNOPAGAMENTO_ID")
    private Long estorno;
}
