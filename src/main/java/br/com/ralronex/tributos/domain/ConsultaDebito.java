/*
 * Maps TRIBCONSULTADEBITO, the header of a debt query: creation date, the date its values refer
 * to, how results are grouped, who asked, and the BatchJobExecution that ran it.
 * ConsultaDebitoItem rows point back here through idconsulta; this side holds no collection of
 * them. Ids come from S_TRIBCONSULTADEBITO_ID.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;

import java.io.Serializable;
import java.time.LocalDate;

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
 * A debt query run as a batch job; its result rows are ConsultaDebitoItem.
 */
@Entity
@Table(name = "TRIBCONSULTADEBITO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
public class ConsultaDebito implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S_TRIBCONSULTADEBITO_ID", applyOnMerge = true)
    private Long id;

    private LocalDate dataCriacao;

    private LocalDate dataReferencia;

    private ConsultaDebitoTipoAgrupamento tipoAgrupamento;

    private String usuario;

    /**
     * Joins this table's IDJOB column to the execution's JOB_EXECUTION_ID column.
     */
    @ManyToOne
    @JoinColumn(name = "IDJOB", referencedColumnName = "JOB_EXECUTION_ID")
    private BatchJobExecution batchJobExecution;
}
