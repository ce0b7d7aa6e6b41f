/*
 * Maps a balance-implantation control record to table tcecontroleimplantacao. It holds the entity
 * and exercise, a reference date, a status with its date, the linked batch job execution and a
 * cascaded list of ImplantacaoSaldoItem rows.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.dto.integracaocontabil.SituacaoImplantacaoSaldo;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

/**
 * Equality uses only id, so two unsaved records with null ids compare equal.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "tcecontroleimplantacao")
public class ImplantacaoSaldo implements EloEntity<Long> {

    @Id
    @EloSequence(applyOnMerge = true, sequenceName = "s_controleimplantacao_id")
    private Long id;
    /** Entidade responsável pela implantação */
    private Long entidade;
    /** Exercício da implantação */
    private Long exercicio;
    /** Usuário que criou a implantação */
    @Length(max = 250)
    private String usuarioCriacao;
    /** Data da criação da implantação */
    private LocalDate dataCriacao;
    /** Data base do saldo */
    private LocalDate dataReferencia;
    /**
     * Stored as the constant's name, so renaming a SituacaoImplantacaoSaldo constant makes
     * existing rows fail to load.
     */
    @Enumerated(EnumType.STRING)
    private SituacaoImplantacaoSaldo situacao;
    private LocalDate dataSituacao;
    /**
     * Foreign key IDJOB points at JOB_EXECUTION_ID of the batch job execution.
     */
    @ManyToOne
    @JoinColumn(name = "IDJOB", referencedColumnName = "JOB_EXECUTION_ID")
    private BatchJobExecution batchJobExecution;

    /**
     * Each item's implantacaoSaldo field owns the foreign key, so an added item must also point
     * back to this record. Items dropped from the list are deleted.
     */
    @OneToMany(mappedBy = "implantacaoSaldo", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<ImplantacaoSaldoItem> implantacaoSaldoItems = new ArrayList<>();
}
