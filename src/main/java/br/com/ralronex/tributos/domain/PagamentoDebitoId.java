/*
 * Composite key of a payment debit row: the PagamentoBoleto id as a plain column plus the linked
 * DebitoParcelaTributo, compared by value through @Data.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.Data;

@Data
@Embeddable
public class PagamentoDebitoId implements Serializable {

    @Column(name = "idpagamentobloqueto")
    private Long idPagamentoBoleto;

    @ManyToOne
    @JoinColumn(name = "iddebitoparcelareceita")
    private DebitoParcelaTributo debitoParcelaTributo;
}
