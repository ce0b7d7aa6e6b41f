/*
 * Entity for one sending of a lote de petição, tying the LotePeticao to the BatchJobExecution that
 * ran it. Its id comes from sequence S_TRIBENVIOLOTEPETICAO_ID, and equality and toString use only
 * that id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticao;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The sending of a lote de petição to the procuradoria, done by a batch job (idJob).
 */
@Entity
@Table(name = "TRIBENVIOLOTEPETICAO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class EnvioLotePeticao implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S_TRIBENVIOLOTEPETICAO_ID", applyOnMerge = true)
    private Long id;

    /**
     * One-to-one read lazily through column idlotepeticao and left out of JSON.
     */
    @JsonIgnore
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idlotepeticao")
    private LotePeticao lotePeticao;

    /**
     * Holds the BatchJobExecution entity itself, not a number. It is joined from column IDJOB to
     * JOB_EXECUTION_ID and fetched eagerly, as many-to-one links default to.
     */
    @ManyToOne
    @JoinColumn(name = "IDJOB", referencedColumnName = "JOB_EXECUTION_ID")
    private BatchJobExecution idJob;
}
