package br.com.ralronex.tributos.service.batch;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;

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
 * The Class CalculoGeracaoCarneJobStarter.
 */
@Service
public class CalculoGeracaoCarneJobStarter {

    /** The job explorer. */
    private final JobExplorer jobExplorer;

    /** The job launcher. */
    private final JobLauncher jobLauncher;

    /** The calculo geracao carne batch job. */
    private final Job calculoGeracaoCarneBatchJob;

    /**
     * Instantiates a new calculo geracao carne job starter.
     *
     * @param jobExplorer
     *            the job explorer
     * @param jobLauncher
     *            the job launcher
     * @param calculoGeracaoCarneBatchJob
     *            the calculo geracao carne batch job
     */
    public CalculoGeracaoCarneJobStarter(
            JobExplorer jobExplorer,
            JobLauncher jobLauncher,
            @Qualifier(value = "calculoGeracaoCarneBatchJob") Job calculoGeracaoCarneBatchJob) {
        this.jobExplorer = jobExplorer;
        this.jobLauncher = jobLauncher;
        this.calculoGeracaoCarneBatchJob = calculoGeracaoCarneBatchJob;
    }

    /**
     * Start job.
     *
     * @param idCalculo
     *            the id calculo
     * @param processarApenasCarneComErro
     *            the processar apenas carne com erro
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
    public JobExecution startJob(
            Long idCalculo,
            Boolean processarApenasCarneComErro
    )
            throws JobParametersInvalidException, JobExecutionAlreadyRunningException, JobRestartException,
            JobInstanceAlreadyCompleteException {

        // Only idCalculo is compared. A running job for the same calculation blocks a new one even
        // when its processarApenasCarneComErro flag differs.
        boolean existeJobComMesmosParametros = jobExplorer
                .findRunningJobExecutions(JobType.CALCULO_GERACAO_CARNE.getTipo()).stream().anyMatch(jobExecution -> {
                    Long parametroIdCalculo = jobExecution.getJobParameters().getLong("idCalculo");
                    return parametroIdCalculo.equals(idCalculo);
                });

        if (existeJobComMesmosParametros) {
            throw new EloValidationException(
                    String.format("A geração de carnê do cálculo %d já se encontra em processamento.", idCalculo)
            );
        }

        final JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addLong("idCalculo", idCalculo);
        // The timestamp makes each launch a new job instance, so a finished calculation can be
        // processed again.
        jobParametersBuilder.addDate("data", new Date());
        // Stored as the text "true" or "false", and as "null" when no flag is given. The job must
        // parse it back from this string.
        jobParametersBuilder.addString("processarApenasCarneComErro", String.valueOf(processarApenasCarneComErro));

        return jobLauncher.run(calculoGeracaoCarneBatchJob, jobParametersBuilder.toJobParameters());
    }

}
