/*
 * Maps TRIBCALCULOLOTEIMPRESSAO as one lot within a CalculoGeracaoLote. Its items are
 * CalculoLoteImpressaoItem rows that point back to it. It records the item count, the identifier
 * of the printer's file and the date that file was made.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.UUID;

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
 * A print lot of a calculation, numbered by ordem, and the printer's file made of it.
 */
@Entity
@Table(name = "TRIBCALCULOLOTEIMPRESSAO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class CalculoLoteImpressao implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S_TRIBCALCULOLOTEIMPRESSAO_ID", applyOnMerge = true)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "idcalculogeracaolote")
    private CalculoGeracaoLote calculoGeracaoLote;

    private String descricao;

    private Long ordem;

    private Long quantidadeItens;

    /**
     * The UUID identifies the printer's file for this lot, and dataGeracaoArquivo records the day
     * it was made.
     */
    private UUID idArquivoGrafica;

    private LocalDate dataGeracaoArquivo;
}
