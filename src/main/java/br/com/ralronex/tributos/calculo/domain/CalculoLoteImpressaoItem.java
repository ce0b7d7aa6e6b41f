/*
 * Maps TRIBCALCULOLOTEIMPRESSAOITEM: one CalculoCadastro placed in a print lot at the position
 * given by ordem.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A cadastro of the calculation in a print lot, in the lot's order.
 */
@Entity
@Table(name = "TRIBCALCULOLOTEIMPRESSAOITEM")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class CalculoLoteImpressaoItem implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S_TRIBCALCULOLOTEIMPRESSAOITEM_ID", applyOnMerge = true)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "idcalculoloteimpressao")
    private CalculoLoteImpressao calculoLoteImpressao;

    /**
     * The idcalculocadastro column is mapped twice. This plain id is the mapping that gets
     * written, while the association below is read-only because it is not insertable or updatable.
     * Setting only calculoCadastro stores nothing, so set this id.
     */
    @Column(name = "idcalculocadastro")
    private Long idCalculoCadastro;

    @ManyToOne
    @JoinColumn(name = "idcalculocadastro", insertable = false, updatable = false)
    private CalculoCadastro calculoCadastro;

    private Long ordem;
}
