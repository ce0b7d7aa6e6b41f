/*
 * Maps one run of a task: its state, start and end times, and an error text. Equality and toString
 * use the id only. The task link is eager by JPA default, so loading a run also loads its task.
 */
package br.com.ralronex.tributos.domain.tarefaassincrona;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.time.LocalDateTime;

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
 * One run of a background task: PROCESSANDO from its start until it is finished, marked with an
 * error, or invalidated by a restart of the service.
 */
@Entity
@Table(name = "TRIBTAREFAASSINCRONAEXECUCAO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class TarefaAssincronaExecucao implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S_TRIBTAREFAASSINCRONAEXECUCAO_ID", applyOnMerge = true)
    private Long id;

    /**
     * Default eager fetch; this entity holds the owning foreign key to its task.
     */
    @ManyToOne
    @JoinColumn(name = "idtarefaassincrona")
    private TarefaAssincrona tarefaAssincrona;

    /**
     * Current state of the run; PROCESSANDO marks a run in progress.
     */
    private SituacaoTarefaAssincronaExecucao situacao;

    private LocalDateTime dataInicio;

    private LocalDateTime dataFim;

    /**
     * The column is declared at 4000 characters, which bounds the error text it holds.
     */
    @Column(length = 4000)
    private String mensagemErro;
}
