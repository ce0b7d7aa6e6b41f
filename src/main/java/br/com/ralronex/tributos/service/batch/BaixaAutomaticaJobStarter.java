package br.com.ralronex.tributos.service.batch;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.service.PagamentoLoteService;

import java.util.Date;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * The Class BaixaAutomaticaJobStarter.
 */
@Service
public class BaixaAutomaticaJobStarter {

    /** The job launcher. */
    private final JobLauncher jobLauncher;

    /** The job explorer. */
    private final JobExplorer jobExplorer;

    /** The baixa automatica batch job. */
    private final Job baixaAutomaticaBatchJob;

    /** The pagamento lote service. */
    private final PagamentoLoteService pagamentoLoteService;

    /**
     * Instantiates a new baixa automatica job starter.
     *
     * @param jobLauncher
     *            the job launcher
     * @param jobExplorer
     *            the job explorer
     * @param baixaAutomaticaBatchJob
     *            the baixa automatica batch job
     * @param pagamentoLoteService
     *            the pagamento lote service
     */
    public BaixaAutomaticaJobStarter(JobLauncher jobLauncher, JobExplorer jobExplorer,
            @Qualifier(value = "baixaAutomaticaBatchJob") Job baixaAutomaticaBatchJob,
            PagamentoLoteService pagamentoLoteService) {
        this.jobLauncher = jobLauncher;
        this.jobExplorer = jobExplorer;
        this.baixaAutomaticaBatchJob = baixaAutomaticaBatchJob;
        this.pagamentoLoteService = pagamentoLoteService;
    }

    /**
     * Start job.
     *
     * @param entidade
     *            the entidade
     * @param exercicio
     *            the exercicio
     * @param lote
     *            the lote
     * @return the job execution
     * @throws JobParametersInvalidException
     *             the job parameters invalid exception
     * @throws JobExecutionAlreadyRunningException
     *             the job execution already running exception
     * @throws JobRestartException
     *             the job restart exception
     * @throws JobInstanceAlreadyCompleteException
     *             the job instance already complete exception
     */
    public JobExecution startJob(Long entidade, Long exercicio, Long lote)
            throws JobParametersInvalidException, JobExecutionAlreadyRunningException,
            JobRestartException, JobInstanceAlreadyCompleteException {

        // Only running executions of this job type are compared. A running run for the same
        // entity, year and lot blocks a new one, while finished runs do not.
        boolean existeJobComMesmosParametros = jobExplorer.findRunningJobExecutions(JobType.BAIXA_AUTOMATICA.getTipo()).stream()
                .anyMatch(jobExecution -> {
                    Long parametroEntidade = jobExecution.getJobParameters().getLong("entidade");
                    Long parametroExercicio = jobExecution.getJobParameters().getLong("exercicio");
                    Long parametroLote = jobExecution.getJobParameters().getLong("lote");
                    return parametroEntidade.equals(entidade) && parametroExercicio.equals(exercicio) && parametroLote.equals(lote);
                });

        if (existeJobComMesmosParametros) {
            throw new EloValidationException("Este lote já se encontra em processamento.");
        }

        // The lot is loaded and its own checks run after the duplicate test and before any job
        // parameters are built.
        PagamentoLote pagamentoLote = pagamentoLoteService.findByPagamentoLote(entidade, exercicio, lote);
        pagamentoLote.verificaSituacaoLote();
        pagamentoLote.verificaTipoDeArquivoRetorno();

        final JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addLong("entidade", entidade);
        jobParametersBuilder.addLong("exercicio", exercicio);
        jobParametersBuilder.addLong("lote", lote);
        // The current timestamp makes each call's parameters unique. Spring Batch then creates a
        // new job instance instead of refusing one that already completed with the same entity,
        // year and lot.
        jobParametersBuilder.addDate("data", new Date());

        // Whether this blocks until the job ends depends on the task executor of the configured
        // launcher.
        return jobLauncher.run(baixaAutomaticaBatchJob, jobParametersBuilder.toJobParameters());
    }
}
