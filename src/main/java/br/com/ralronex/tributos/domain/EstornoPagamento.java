/*
 * Entity for a payment reversal: the Pagamento reversed, who did it and when, the reason, process
 * and deduction-motive references, a reabilitação state and the reversed items. Items are
 * cascaded, so saving or deleting a reversal saves or deletes its items.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRIBESTORNOPAGAMENTO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class EstornoPagamento implements EloEntity<EstornoPagamentoId>, Serializable {

    @EmbeddedId
    private EstornoPagamentoId id;

    /**
     * Three-column join to the Pagamento's key, in which column entidadePagamento maps to the
     * payment's entidade.
     */
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "entidadePagamento", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicioPagamento", referencedColumnName = "exercicioPagamento"),
            @JoinColumn(name = "pagamento", referencedColumnName = "pagamento")})
    private Pagamento pagamento;

    private LocalDate dataEstorno;

    private String usuario;

    private String motivoEstorno;

    private Long contaBancariaEstorno;

    private Long idProcesso;

    private Long exercicioProcesso;

    @ManyToOne
    @JoinColumn(name = "motivodesconto")
    private MotivoDeducao motivoDeducao;

    /**
     * New reversals start with reabilitado false.
     */
    private Boolean reabilitado = Boolean.FALSE;

    private LocalDate dataReabilitacao;

    private String motivoReabilitacao;

    /**
     * Each item's key must carry this reversal's entidade, exercicio and estorno, because the
     * item's back reference is read-only. With orphanRemoval, removing an item from the list
     * deletes its row. Change the list in place, since Hibernate rejects replacing an
     * orphan-removal collection on a managed entity.
     */
    @OneToMany(mappedBy = "estornoPagamento", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<EstornoPagamentoItem> estornoPagamentoItems = new ArrayList<>();
}
