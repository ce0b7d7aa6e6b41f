/*
 * Maps TRIBCALCULOGERACAOLOTE: one row per generation of a calculation's print lots, which each
 * CalculoLoteImpressao references through idcalculogeracaolote.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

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
 * A generation of the print lots of a calculation, with at most quantidadePorLote items a lot.
 */
@Entity
@Table(name = "TRIBCALCULOGERACAOLOTE")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class CalculoGeracaoLote implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S_TRIBCALCULOGERACAOLOTE_ID", applyOnMerge = true)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "idcalculo")
    private Calculo calculo;

    /**
     * For example, 2500 items with a quantidadePorLote of 1000 need at least three lots.
     */
    private Long quantidadePorLote;
}
