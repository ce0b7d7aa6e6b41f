package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A tax calculation run of an exercício over the dívidas it calculates: simulated per cadastro,
 * turned into debits launched on dataLancamento, then printed in carnês. Each of the three batch
 * stages keeps its last job execution.
 */
@Entity
@Table(name = "TRIBCALCULO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class Calculo implements EloEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @EloSequence(sequenceName = "S_TRIBCALCULO_ID", applyOnMerge = true)
    private Long id;

    private Long exercicio;

    private LocalDate dataLancamento;

    private String descricao;

    private TipoCalculo tipo;

    private SituacaoCalculo situacao;

    @ManyToMany
    @JoinTable(name = "TRIBCALCULODIVIDA", joinColumns = @JoinColumn(name = "idcalculo"), inverseJoinColumns = @JoinColumn(name = "iddivida"))
    private List<Divida> dividas = new ArrayList<>();

    @OneToMany(mappedBy = "calculo", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<CalculoFormaPagamento> formasPagamento = new ArrayList<>();

    @JsonIgnore
    @OneToMany(mappedBy = "calculo")
    private List<CalculoCadastro> cadastros = new ArrayList<>();

    @ManyToOne
    @JoinColumn(name = "IDJOBSIMULACAO", referencedColumnName = "JOB_EXECUTION_ID")
    private BatchJobExecution batchJobExecutionSimulacao;

    @ManyToOne
    @JoinColumn(name = "IDJOBDEBITO", referencedColumnName = "JOB_EXECUTION_ID")
    private BatchJobExecution batchJobExecutionDebito;

    @ManyToOne
    @JoinColumn(name = "IDJOBCARNE", referencedColumnName = "JOB_EXECUTION_ID")
    private BatchJobExecution batchJobExecutionCarne;
}
