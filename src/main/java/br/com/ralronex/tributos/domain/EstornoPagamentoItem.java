/*
 * Entity for one item of a payment reversal, keyed by EstornoPagamentoItemId and holding the ids
 * of a pagamento bloqueto and a debit parcel. Equality uses only id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "TRIBESTORNOPAGAMENTOITEM")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class EstornoPagamentoItem implements EloEntity<EstornoPagamentoItemId>, Serializable {

    @EmbeddedId
    private EstornoPagamentoItemId id;

    /**
     * The property is named idPagamentoBoleto while the column is idpagamentobloqueto, so
     * property-based queries use the former.
     */
    @Column(name = "idpagamentobloqueto")
    private Long idPagamentoBoleto;

    @Column(name = "iddebitoparcelareceita")
    private Long idDebitoParcelaTributo;

    /**
     * Read-only view of the parent reversal over the key columns entidade, exercicio and estorno,
     * which the embedded id writes. Setting this field never changes the row, so fill the id
     * instead. Lazy and left out of JSON.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", insertable = false, updatable = false),
            @JoinColumn(name = "estorno", referencedColumnName = "estorno", insertable = false, updatable = false)})
    private EstornoPagamento estornoPagamento;
}
