/*
 * Validates the three inputs, then refuses when a running execution of the SIMAM balance
 * implantation job already has the same entidade and exercicio. Otherwise it saves a new
 * ImplantacaoSaldo and launches the job with that record's id as idControle. The record must be
 * saved before building the parameters, because its generated id is one of them.
 */
package br.com.ralronex.tributos.service.batch.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.ImplantacaoSaldo;
import br.com.ralronex.tributos.repository.simam.ImplantacaoSaldoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Objects;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Creates the control record of a balance implantation (tcecontroleimplantacao) and launches the
 * job that fills its items with the balances at the cut-off date.
 */
@Service
public class ImplantacaoSaldoJobStarter {

    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;
    private final ImplantacaoSaldoRepository implantacaoSaldoRepository;
    private final Job implantacaoSaldoBatchJob;

    public ImplantacaoSaldoJobStarter(JobLauncher jobLauncher, JobExplorer jobExplorer, ImplantacaoSaldoRepository implantacaoSaldoRepository,
                                      @Qualifier("implantacaoSaldoBatchJob") Job implantacaoSaldoBatchJob) {
        this.jobLauncher = jobLauncher;
        this.jobExplorer = jobExplorer;
        this.implantacaoSaldoRepository = implantacaoSaldoRepository;
        this.implantacaoSaldoBatchJob = implantacaoSaldoBatchJob;
    }

    public JobExecution startJob(Long entidade, Long exercicio, LocalDate dataFinal) throws Exception {
        // All three are required; dataFinal supplies both the dataFinal and the dataReferencia
        // parameters below.
        if (Objects.isNull(entidade) || Objects.isNull(exercicio) || Objects.isNull(dataFinal)) {
            throw new EloValidationException("Informe a entidade, o exercício e a data de corte da implantação de saldo.");
        }

        // Only running executions count, and they must match on both entidade and exercicio.
        // Example: a running job for entidade 1 and exercicio 2023 blocks a launch for (1, 2023)
        // but not one for (1, 2024). A finished run never blocks.
        boolean existeJobNaoFinalizado = jobExplorer.findRunningJobExecutions(JobType.SIMAM_IMPLANTACAO_SALDO.getTipo())
                .stream()
                .anyMatch(job -> entidade.equals(job.getJobParameters().getLong("entidade"))
                        && exercicio.equals(job.getJobParameters().getLong("exercicio")));
        if (existeJobNaoFinalizado) {
            throw new EloValidationException("Já existe um job com estes parâmetros.");
        }

        // Creation and situation dates are both today, the reference date holds the cut-off, and
        // the creating user comes from SecurityUtils.
        ImplantacaoSaldo implantacaoSaldo = new ImplantacaoSaldo();
        implantacaoSaldo.setEntidade(entidade);
        implantacaoSaldo.setExercicio(exercicio);
        implantacaoSaldo.setUsuarioCriacao(SecurityUtils.getUserName());
        implantacaoSaldo.setDataCriacao(LocalDate.now());
        implantacaoSaldo.setDataReferencia(dataFinal);
        implantacaoSaldo.setDataSituacao(LocalDate.now());
        // Reassigned to the instance returned by save, so the generated id is available for
        // idControle.
        implantacaoSaldo = implantacaoSaldoRepository.save(implantacaoSaldo);

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addLong("entidade", entidade);
        jobParametersBuilder.addLong("exercicio", exercicio);
        // Converted to java.util.Date because that is the type JobParametersBuilder.addDate takes.
        jobParametersBuilder.addDate("dataFinal", DateUtils.localDateToDate(dataFinal));
        jobParametersBuilder.addLong("idControle", implantacaoSaldo.getId());
        // Balances are corrected up to the cut-off date.
        jobParametersBuilder.addDate("dataReferencia", DateUtils.localDateToDate(dataFinal));

        // No timestamp parameter is added, yet a second launch with the same entidade, exercicio
        // and date is still a new instance, because each save yields a new idControle.
        return jobLauncher.run(implantacaoSaldoBatchJob, jobParametersBuilder.toJobParameters());
    }
}
