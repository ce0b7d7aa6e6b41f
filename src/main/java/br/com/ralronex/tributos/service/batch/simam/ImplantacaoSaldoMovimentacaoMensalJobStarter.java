/*
 * Starts the monthly-movement job for a balance implantation that already exists. It checks the
 * inputs and refuses when an execution of this job type with the same entidade and exercicio is
 * running. It then finds the newest ImplantacaoSaldo for that pair and launches with its id.
 * Unlike ImplantacaoSaldoJobStarter, it creates no control record and passes no cut-off date.
 */
package br.com.ralronex.tributos.service.batch.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.ImplantacaoSaldo;
import br.com.ralronex.tributos.repository.simam.ImplantacaoSaldoRepository;

import java.util.Date;
import java.util.Objects;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Launches the credit launches and dívida ativa inscriptions of the latest balance implantation of
 * the entidade and exercise.
 */
@Service
public class ImplantacaoSaldoMovimentacaoMensalJobStarter {

    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;
    private final ImplantacaoSaldoRepository implantacaoSaldoRepository;
    private final Job implantacaoSaldoMovimentacaoMensalBatchJob;

    public ImplantacaoSaldoMovimentacaoMensalJobStarter(JobLauncher jobLauncher, JobExplorer jobExplorer,
                                                        ImplantacaoSaldoRepository implantacaoSaldoRepository,
                                                        @Qualifier("implantacaoSaldoMovimentacaoMensalBatchJob") Job implantacaoSaldoMovimentacaoMensalBatchJob) {
        this.jobLauncher = jobLauncher;
        this.jobExplorer = jobExplorer;
        this.implantacaoSaldoRepository = implantacaoSaldoRepository;
        this.implantacaoSaldoMovimentacaoMensalBatchJob = implantacaoSaldoMovimentacaoMensalBatchJob;
    }

    /**
     * Takes exercicio before entidade, the reverse of ImplantacaoSaldoJobStarter; both are Long,
     * so swapped arguments compile silently.
     */
    public JobExecution startJob(Long exercicio, Long entidade) throws Exception {
        if (Objects.isNull(entidade) || Objects.isNull(exercicio)) {
            throw new EloValidationException("Informe a entidade e o exercício da implantação de saldo.");
        }

        // Only executions of the movement job type are checked, so an implantation job for the
        // same pair that is still running does not block this launch.
        boolean existeJobNaoFinalizado = jobExplorer.findRunningJobExecutions(JobType.SIMAM_IMPLANTACAO_SALDO_MOVIMENTACAO_MENSAL.getTipo())
                .stream()
                .anyMatch(job -> entidade.equals(job.getJobParameters().getLong("entidade"))
                        && exercicio.equals(job.getJobParameters().getLong("exercicio")));
        if (existeJobNaoFinalizado) {
            throw new EloValidationException("Já existe um job com estes parâmetros.");
        }

        // The highest id wins, so when a pair was implanted several times the newest control is
        // used. Finding none is a validation error that names both values.
        ImplantacaoSaldo implantacaoSaldo = implantacaoSaldoRepository.findFirstByEntidadeAndExercicioOrderByIdDesc(entidade, exercicio)
                .orElseThrow(() -> new EloValidationException(String.format(
                        "Não foi encontrada implantação de saldo da entidade %d para o exercício %d.", entidade, exercicio)));

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addLong("entidade", entidade);
        jobParametersBuilder.addLong("exercicio", exercicio);
        // Ties the job to the control record found above, not to one created here.
        jobParametersBuilder.addLong("idControle", implantacaoSaldo.getId());
        // The inscription step reads the control's balances as they are (no correction).
        jobParametersBuilder.addString("implantacaoSaldo", "true");
        // The launch time makes every launch a new job instance.
        jobParametersBuilder.addDate("dataReferencia", new Date());

        return jobLauncher.run(implantacaoSaldoMovimentacaoMensalBatchJob, jobParametersBuilder.toJobParameters());
    }
}
