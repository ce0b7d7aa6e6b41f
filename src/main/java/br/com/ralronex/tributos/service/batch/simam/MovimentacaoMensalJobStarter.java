/*
 * Starts the monthly movement batch job for a date range, entity and fiscal year, and returns the
 * execution the launcher reports. It first refuses to start when a running execution of the same
 * job type already carries the same range, entity and year. When asked to replace an existing
 * load, it clears the entity's stored movement for that range through the custom repository before
 * launching. It then builds the job parameters and hands them, with the injected job, to the
 * JobLauncher.
 */
package br.com.ralronex.tributos.service.batch.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.repository.simam.MovimentacaoMensalCustomRepositoryImpl;
import br.com.ralronex.tributos.util.DateUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.Date;
import java.time.LocalDate;
import java.util.Objects;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class MovimentacaoMensalJobStarter {

    private final ObjectMapper objectMapper;
    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;
    private final NamedParameterJdbcTemplate jdbc;
    private final MovimentacaoMensalCustomRepositoryImpl movimentacaoMensalCustomRepository;
    @Qualifier("movimentacaoMensalBatchJob")
    private final Job movimentacaoMensalBatchJob;

    public MovimentacaoMensalJobStarter(ObjectMapper objectMapper, JobLauncher jobLauncher,
                                        JobExplorer jobExplorer,
                                        Job movimentacaoMensalBatchJob, NamedParameterJdbcTemplate jdbc, MovimentacaoMensalCustomRepositoryImpl movimentacaoMensalCustomRepository) {
        this.objectMapper = objectMapper;
        this.jobLauncher = jobLauncher;
        this.jobExplorer = jobExplorer;
        this.movimentacaoMensalBatchJob = movimentacaoMensalBatchJob;
        this.jdbc = jdbc;
        this.movimentacaoMensalCustomRepository = movimentacaoMensalCustomRepository;
    }

    public JobExecution startJob(LocalDate dataInicial, LocalDate dataFinal, Long entidade, Long exercicio, boolean substituirCargaExistente)
            throws Exception {

        // Only executions the explorer reports as running for this job type are compared, and the
        // stored dates are converted to LocalDate before comparing. Every running execution is
        // expected to carry all four parameters; if one lacks any of them, requireNonNull throws
        // NullPointerException instead of skipping it.
        Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer.findRunningJobExecutions(JobType.SIMAM_MOVIMENTACAO_MENSAL.getTipo())
                .stream()
                .anyMatch(job -> dataInicial.equals(DateUtils.dateToLocalDate(Objects.requireNonNull(job.getJobParameters().getDate("dataInicial")))) &&
                        dataFinal.equals(DateUtils.dateToLocalDate(Objects.requireNonNull(job.getJobParameters().getDate("dataFinal")))) &&
                        entidade.equals(Objects.requireNonNull(job.getJobParameters().getLong("entidade"))) &&
                        exercicio.equals(Objects.requireNonNull(job.getJobParameters().getLong("exercicio"))));

        // Finished or failed executions with the same filter do not block a new start, because
        // only running executions are checked.
        if (Boolean.TRUE.equals(existeJobNaoFinalizadoComMesmoFiltro)) {
            throw new EloValidationException("Já existe um job com estes parâmetros.");
        }

        if (substituirCargaExistente) {
            String sql = FileUtils.readResourceAsString("sql/simam/movimentacaoMensalBatchClear.sql");
            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("entidade", entidade);
            params.addValue("dataInicial", Date.valueOf(dataInicial));
            params.addValue("dataFinal", Date.valueOf(dataFinal));
            // The clear runs before the launch, so the stored movement is already removed even if
            // the run call below throws.
            movimentacaoMensalCustomRepository.clearMovimentacao(entidade, dataInicial, dataFinal);
        }

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addDate("dataInicial", DateUtils.localDateToDate(dataInicial));
        jobParametersBuilder.addDate("dataFinal", DateUtils.localDateToDate(dataFinal));
        jobParametersBuilder.addLong("entidade", entidade);
        // A fresh timestamp makes each parameter set distinct, so Spring Batch creates a new job
        // instance every time. Without it, a second start with the same range, entity and year
        // would match an already completed instance and be rejected.
        jobParametersBuilder.addDate("dataReferencia", new java.util.Date());
        jobParametersBuilder.addLong("exercicio", exercicio);

        return jobLauncher.run(movimentacaoMensalBatchJob, jobParametersBuilder.toJobParameters());
    }
}
