/*
 * Composite key linking a collection-by-credit row to a debit payment. Both references load lazily
 * and are hidden from JSON and from the metamodel.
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
public class ArrecadacaoCreditoPagamentoId implements Serializable {

    /**
     * This join column has no nullable = false, unlike the one in the contributor key.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumn(name = "idtcearrtipocredito", referencedColumnName = "idtcearrtipocredito")
    private ArrecadacaoCredito arrecadacaoCredito;

    @ManyToOne(fetch = FetchType.LAZY)
    @JsonIgnore
    @MetaModelIgnore
    @JoinColumns({
            @JoinColumn(name = "idpagamentobloqueto", referencedColumnName = "idpagamentobloqueto"),
            @JoinColumn(name = "iddebitoparcelareceita", referencedColumnName = "iddebitoparcelareceita")
    })
    private PagamentoDebito pagamentoDebito;
}
