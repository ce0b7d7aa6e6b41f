/*
 * Embeddable key of a payment made of entidade, exercicioPagamento and a pagamento number.
 * PagamentoId.of sets all three, and @Data gives value equality.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * New payments are created with entidade and exercicioPagamento only; the number comes from its
 * sequence.
 */
@Data
@Embeddable
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
public class PagamentoId implements Serializable {

    private Long entidade;

    private Long exercicioPagamento;

    @EloSequence(sequenceName = "S_TRIBPAGAMENTO_ID")
    private Long pagamento;
}
