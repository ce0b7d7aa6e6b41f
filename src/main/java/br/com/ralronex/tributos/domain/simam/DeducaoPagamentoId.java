/*
 * Embeddable composite key of three parts: a lazy DeducaoCredito reference, a raw
 * idpagamentobloqueto number and a lazy DebitoParcelaTributo reference. @Data builds equals and
 * hashCode from all three.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Data;

@Data
@Embeddable
public class DeducaoPagamentoId implements Serializable {

    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(
        name = "idtcededucaocredito",
        referencedColumnName = "idtcededucaocredito"
    )
    private DeducaoCredito deducaoCredito;

    @Column(name = "idpagamentobloqueto")
    private Long idPagamentoBoleto;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebitoparcelareceita")
    private DebitoParcelaTributo debitoParcelaTributo;

}
