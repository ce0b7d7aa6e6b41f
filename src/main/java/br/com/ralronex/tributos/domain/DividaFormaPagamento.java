/*
 * Maps how one dívida may be paid in a forma de pagamento. The entidade, exercicio and
 * guiaRecolhimento fields are the ones written; the divida association reads the same columns. To
 * attach the row to a dívida, the three fields must be set, not only divida.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * How a dívida may be paid in a forma de pagamento: boleto model, due date of the cota única and
 * extra days a parcelled boleto stays payable.
 */
@Entity
@Table(name = "tribguiaformapagamento")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class DividaFormaPagamento implements EloEntity<Long> {

    @Id
    @Column(name = "idkey")
    private Long id;

    private Long entidade;

    private Long exercicio;

    private Long guiaRecolhimento;

    /**
     * Read-only view of the entidade, exercicio and guiarecolhimento columns.
     */
    @ManyToOne
    @JoinColumns({
        @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
        @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", insertable = false, updatable = false),
        @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento", insertable = false, updatable = false)
    })
    private Divida divida;

    /**
     * Owning many-to-one links with default join columns;
     * Divida.getDividaFormaPagamentoByFormaPagamentoId matches on formaPagamento's id.
     */
    @ManyToOne
    private FormaPagamento formaPagamento;

    @ManyToOne
    private ModeloBoleto modeloBoleto;

    @ManyToOne
    private MotivoDeducao motivoDeducao;

    /**
     * Days after the due date a parcelled boleto can still be paid.
     */
    private Long validade;

    /**
     * Due date of the cota única.
     */
    private LocalDate vencimento;
}
