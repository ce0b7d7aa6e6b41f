/*
 * Embeddable composite key that links one DeducaoCreditoDividaAtiva to one PagamentoDebito. Both
 * parts are lazy entity references, not raw ids, and both are hidden from JSON and the metamodel.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.PagamentoDebito;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;

import lombok.Data;

@Data
@Embeddable
public class DeducaoPagamentoDividaAtivaId implements Serializable {

    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(
        name = "idTceDeducaoCreditoDA",
        referencedColumnName = "idTceDeducaoCreditoDA",
        nullable = false
    )
    private DeducaoCreditoDividaAtiva deducaoCreditoDividaAtiva;

    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns(value = {
        @JoinColumn(name = "idpagamentobloqueto", referencedColumnName = "idpagamentobloqueto"),
        @JoinColumn(name = "iddebitoparcelareceita", referencedColumnName = "iddebitoparcelareceita")
    })
    private PagamentoDebito pagamentoDebito;

}
