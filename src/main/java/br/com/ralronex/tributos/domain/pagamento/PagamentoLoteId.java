/*
 * The composite key of a payment lot, compared by value through Lombok @Data, as an embedded id
 * needs. of takes entidade, exercicio and lote in declaration order.
 */
package br.com.ralronex.tributos.domain.pagamento;

import br.com.ralronex.core.annotation.EloSequence;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * New lots are created with entidade and exercicio only; the lot number comes from its sequence.
 */
@Data
@Embeddable
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
public class PagamentoLoteId implements Serializable {

    private Long entidade;

    private Long exercicio;

    @EloSequence(sequenceName = "S_TRIBPAGAMENTOLOTE_ID")
    private Long lote;
}
