/*
 * Embeddable three-part key of CancelamentoDebito. @Data gives value equality over entidade,
 * exercício and id, so the same number can exist under different entidades or exercícios.
 */
package br.com.ralronex.tributos.domain.cancelamento;

import br.com.ralronex.core.annotation.EloSequence;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.Data;

/**
 * id is the cancellation number, taken from its sequence when the cancellation is created.
 */
@Data
@Embeddable
public class CancelamentoDebitoPk implements Serializable {

    private Long entidade;

    private Long exercicio;

    @Column(name = "idcancelamento")
    @EloSequence(sequenceName = "S_TRIBCANCELAMENTODEBITO_ID")
    private Long id;
}
