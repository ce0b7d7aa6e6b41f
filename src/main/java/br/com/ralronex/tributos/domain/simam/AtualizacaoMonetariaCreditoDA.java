/*
 * Header of a DA monetary update, with a sequence-backed id that the DA link keys reference
 * through idTceAtualizaMoneCredDA. It carries the update number and year, the date, the total
 * value, the debt number and year, and a law-act control code.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * SIM-AM monetary update of a dívida ativa. vlAtualizacao is summed as the link rows are built and
 * set again after the job from the existing-load query.
 */
@Entity
@Table(name = "tceAtualizaMoneCredDA")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
public class AtualizacaoMonetariaCreditoDA implements EloEntity<Long> {

    /**
     * Equality uses only this id, so under Lombok two unsaved headers whose id is still null
     * compare equal.
     */
    @Id
    @Column(name = "idTceAtualizaMoneCredDA")
    @EloSequence(sequenceName = "S05IDTCEATUALIZAMONECREDDA", applyOnMerge = true)
    private Long id;

    private Long nrAtualizacao;

    private Long nrAnoAtualizacao;

    private Long idTipoAtualizacaoCredito;

    private LocalDate dtAtualizacao;

    private BigDecimal vlAtualizacao;

    private Long nrDivida;

    private Long nrAnoDivida;

    private Long cdControleLeiAto;
}
