/*
 * Forms the composite key of a payment collection reversal link from two lazy associations: the
 * reversal, through one non-null column, and the payment, through a pair of columns. @Data makes
 * equality compare both referenced entities through their own equals. Both associations are hidden
 * from JSON and the metamodel.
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
public class EstornoArrecadacaoCreditoPagamentoId implements Serializable {

    /**
     * Non-null join to the reversal header through idtcearrtipocreditoest.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idtcearrtipocreditoest", referencedColumnName = "idtcearrtipocreditoest", nullable = false)
    private EstornoArrecadacaoCredito estornoArrecadacaoCredito;

    /**
     * PagamentoDebito is keyed by both columns together.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumns({
            // The payment join uses two columns, and neither of them carries the nullable = false
            // set on the reversal column.
            @JoinColumn(name = "idpagamentobloqueto", referencedColumnName = "idpagamentobloqueto"),
            @JoinColumn(name = "iddebitoparcelareceita", referencedColumnName = "iddebitoparcelareceita")
    })
    private PagamentoDebito pagamentoDebito;
}
