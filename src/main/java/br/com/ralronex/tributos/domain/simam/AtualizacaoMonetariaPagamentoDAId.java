/*
 * Only the DA header is a lazy entity reference. The parcel and payment ids are plain columns, so
 * the key can be built without loading the payment.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Data;

/**
 * Key of an AtualizacaoMonetariaPagamentoDA: the payment is kept by its two ids.
 */
@Data
@Embeddable
public class AtualizacaoMonetariaPagamentoDAId implements Serializable {

    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idTceAtualizaMoneCredDA", referencedColumnName = "idTceAtualizaMoneCredDA", nullable = false)
    private AtualizacaoMonetariaCreditoDA atualizacaoMonetariaCreditoDA;

    @Column(name = "iddebitoparcelareceita")
    private Long idDebitoParcelaReceita;

    /**
     * Together with iddebitoparcelareceita, forms the same column pair that
     * AtualizacaoMonetariaPagamentoId uses to join PagamentoDebito.
     */
    @Column(name = "idpagamentobloqueto")
    private Long idPagamentoBloqueto;
}
