/*
 * Maps a dívida with its minimum values and its tributos, due-date groups and payment forms. Each
 * list is filled from the child's divida association, and the children point back through
 * read-only joins, so the lists are inverse and adding to them writes nothing. Helpers answer
 * whether debts start constituted, which payment form matches a forma de pagamento, and whether a
 * tributo belongs to the dívida.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * A dívida (guia de recolhimento) of one entidade and exercício. Debts, tributos and payment forms
 * refer to it by entidade, exercicio and guiarecolhimento.
 */
@Entity
@Table(name = "tribguiarecolhimento")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class Divida implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "idkey")
    private Long id;

    private Long entidade;

    private Long exercicio;

    @Column(name = "guiarecolhimento")
    private Long divida;

    private String descricao;

    private TipoDivida tipoDivida;

    private BigDecimal valorMinimoDebito;

    private BigDecimal valorMinimoParcela;

    private Long numeroMinimoParcela;

    private Boolean permiteLancarValorZero = Boolean.FALSE;

    /**
     * When set, debts of this dívida are constituted only on payment, so new debts start not
     * constituted.
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private Boolean constituiNoPagamento = Boolean.FALSE;

    /**
     * Legal act (cgato.idato) read by the SIM-AM queries.
     */
    private Long fundamentoLegal;

    @OneToMany(mappedBy = "divida")
    private List<DividaTributo> tributos = new ArrayList<>();

    @OneToMany(mappedBy = "divida")
    private List<DividaGrupoVencimento> gruposVencimento = new ArrayList<>();

    @OneToMany(mappedBy = "divida")
    private List<DividaFormaPagamento> formasPagamento = new ArrayList<>();

    /**
     * True unless constituiNoPagamento is TRUE, so both null and FALSE count as constituted.
     */
    public boolean isConstituido() {
        return !Boolean.TRUE.equals(constituiNoPagamento);
    }

    /**
     * The payment form of this dívida with that forma de pagamento id, or null when it has none.
     */
    public DividaFormaPagamento getDividaFormaPagamentoByFormaPagamentoId(Long formaPagamento) {
        // The first match in list order wins. A null argument matches nothing, since equals(null)
        // is false.
        return formasPagamento.stream()
            .filter(item -> item.getFormaPagamento() != null && item.getFormaPagamento().getId().equals(formaPagamento))
            .findFirst().orElse(null);
    }

    public boolean hasTributo(String tributo) {
        // Compares the tributo code of each DividaTributo key with equals, so codes must match
        // exactly, including case. An empty list gives false.
        return tributos.stream().anyMatch(dividaTributo -> dividaTributo.getId().getTributo().equals(tributo));
    }
}
