/*
 * Entity linking a lote to one EstornoPagamento under its own sequence id. Equality uses only that
 * id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "TRIBESTORNOPAGAMENTOLOTEITEM")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class EstornoPagamentoLoteItem implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence
    private Long id;

    /**
     * Unlike the back reference in EstornoPagamentoItem, this join is writable, so the three
     * columns are filled from the referenced reversal's key.
     */
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "estorno", referencedColumnName = "estorno")})
    private EstornoPagamento estornoPagamento;

    /**
     * Writes the idlote column that the lote's itens list reads, and is left out of JSON.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "idlote")
    private EstornoPagamentoLote lote;
}
