/*
 * Records the payment of one boleto. Each row links one-to-one to its Pagamento by a three-column
 * key, to the Bloqueto paid and to an optional MotivoDeducao, and owns a PagamentoDebito row for
 * each debit covered. PagamentoDebito.from receives this entity's id, so the id must already be
 * generated when those rows are built.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The debt links carry this id in their own key, so the collection never writes the column.
 */
@Entity
@Table(name = "TRIBPAGAMENTOBLOQUETO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class PagamentoBoleto implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "idpagamentobloqueto")
    @EloSequence
    private Long id;

    /**
     * Kept out of JSON and the metamodel. The three join columns sit in this table.
     */
    @JsonIgnore
    @MetaModelIgnore
    @OneToOne
    @JoinColumns({
            @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicioPagamento", referencedColumnName = "exercicioPagamento"),
            @JoinColumn(name = "pagamento", referencedColumnName = "pagamento")})
    private Pagamento pagamento;

    @ManyToOne
    @JoinColumn(name = "idbloqueto")
    private Bloqueto boleto;

    @ManyToOne
    @JoinColumn(name = "motivodesconto")
    private MotivoDeducao motivoDeducao;

    /**
     * Cascade ALL still saves and removes the debit rows along with the payment. The
     * idpagamentobloqueto value comes only from each PagamentoDebitoId.
     */
    @OneToMany(cascade = CascadeType.ALL)
    @JoinColumn(name = "idpagamentobloqueto", referencedColumnName = "idpagamentobloqueto", insertable = false, updatable = false)
    private List<PagamentoDebito> pagamentosDebito = new ArrayList<>();
}
