/*
 * Persists one item of a credit devolução: the cadastro and payment it refers to, the amount
 * returned with its correction and corrected value, and the debt rows it covers. Its key combines
 * the parent devolução and a sequence. The debitos list is owned through
 * DevolucaoCreditoDebitoId.devolucaoCreditoItem, so each debt's id must point at this item before
 * saving.
 */
package br.com.ralronex.tributos.domain.devolucaocredito;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Pagamento;

import java.io.Serializable;
import java.math.BigDecimal;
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
@Table(name = "tribdevolucaocreditoitem")
@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
public class DevolucaoCreditoItem implements EloEntity<DevolucaoCreditoItemId>, Serializable {

    @EmbeddedId
    private DevolucaoCreditoItemId id;

    private Long entidade;

    @ManyToOne
    @JoinColumn(name = "idcadastrogeral")
    private CadastroGeral cadastroGeral;

    /**
     * The payment is matched on three columns at once: entidadePagamento, exercicioPagamento and
     * pagamento.
     */
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "entidadePagamento", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicioPagamento", referencedColumnName = "exercicioPagamento"),
            @JoinColumn(name = "pagamento", referencedColumnName = "pagamento")})
    private Pagamento pagamento;

    private BigDecimal valorDevolucao;

    private BigDecimal valorCorrecao;

    private BigDecimal valorCorrigido;

    /**
     * Cascade and orphan removal: saving the item saves its debts, and a debt taken out of this
     * list has its row deleted.
     */
    @OneToMany(mappedBy = "id.devolucaoCreditoItem", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<DevolucaoCreditoDebito> debitos = new ArrayList<>();
}
