package br.com.ralronex.tributos.service.batch;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.ConsultaDebito;
import br.com.ralronex.tributos.domain.ConsultaDebitoTipoAgrupamento;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ConsultaDebitoBatchService;
import br.com.ralronex.tributos.service.ContextService;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.Date;
import java.util.Objects;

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
 * The Class ConsultaDebitoJobStarter.
 */
@Service
public class ConsultaDebitoJobStarter {

    /** The job launcher. */
    private final JobLauncher jobLauncher;

    /** The job explorer. */
    private final JobExplorer jobExplorer;

    /** The object mapper. */
    private final ObjectMapper objectMapper;

    /** The context service. */
    private final ContextService contextService;

    /** The consulta debito batch job. */
    private final Job consultaDebitoBatchJob;

    /** The consulta debito batch service. */
    private final ConsultaDebitoBatchService consultaDebitoBatchService;

    /**
     * Instantiates a new consulta debito job starter.
     *
     * @param jobLauncher
     *            the job launcher
     * @param jobExplorer
     *            the job explorer
     * @param consultaDebitoBatchJob
     *            the consulta debito batch job
     * @param objectMapper
     *            the object mapper
     * @param contextService
     *            the context service
     * @param consultaDebitoBatchService
     *            the consulta debito batch service
     */
    public ConsultaDebitoJobStarter(
            JobLauncher jobLauncher,
            JobExplorer jobExplorer,
            @Qualifier(value = "consultaDebitoBatchJob") Job consultaDebitoBatchJob,
            ObjectMapper objectMapper,
            ContextService contextService,
            ConsultaDebitoBatchService consultaDebitoBatchService
    ) {
        this.jobLauncher = jobLauncher;
        this.jobExplorer = jobExplorer;
        this.consultaDebitoBatchJob = consultaDebitoBatchJob;
        this.objectMapper = objectMapper;
        this.contextService = contextService;
        this.consultaDebitoBatchService = consultaDebitoBatchService;
    }

    /**
     * Start job.
     *
     * @param filtro
     *            the filtro
     * @return the job execution
     * @throws JobParametersInvalidException
     *             the job parameters invalid exception
     * @throws JobExecutionAlreadyRunningException
     *             the job execution already running exception
     * @throws JobRestartException
     *             the job restart exception
     * @throws JobInstanceAlreadyCompleteException
     *             the job instance already complete exception
     * @throws JsonProcessingException
     *             the json processing exception
     */
    public JobExecution startJob(FiltroConsultaDebitoDTO filtro)
            throws JobParametersInvalidException, JobExecutionAlreadyRunningException, JobRestartException,
            JobInstanceAlreadyCompleteException, JsonProcessingException {

        // For the first load of the analytic balance grouping, surcharge calculation and open
        // installments only are always forced on, before the filter is serialized for the job.
        if (ConsultaDebitoTipoAgrupamento.SALDO_ANALITICO_CONTRIBUINTE_PRIMEIRA_CARGA.equals(filtro.getTipoAgrupamento())) {
            filtro.setDataReferencia(filtro.getDataReferencia());
            filtro.setCalcularAcrescimos(Boolean.TRUE);
            filtro.setSomenteParcelasEmAberto(Boolean.TRUE);
        }

        // Duplicate detection compares the exact JSON text of the filter, so a running job blocks
        // a new one only when every serialized field matches.
        final String filtroString = objectMapper.writeValueAsString(filtro);

        final Boolean existsJob = jobExplorer.findRunningJobExecutions(JobType.CONSULTA_DEBITO.getTipo()).stream()
                .anyMatch(job -> filtroString.equals(job.getJobParameters().getString("filtro")));

        if (Boolean.TRUE.equals(existsJob)) {
            throw new EloValidationException("Já existe uma job com este parâmetro informado.");
        }

        ConsultaDebito consultaDebito = new ConsultaDebito();
        consultaDebito.setDataCriacao(LocalDate.now());
        consultaDebito.setDataReferencia(filtro.getDataReferencia());
        consultaDebito.setTipoAgrupamento(filtro.getTipoAgrupamento());
        // Requires a logged-in user. Without one it throws NullPointerException before anything is
        // stored.
        consultaDebito.setUsuario(Objects.requireNonNull(SecurityUtils.getUserAise()));

        // The record is persisted before launch so that its generated id can be passed to the job
        // as idConsulta.
        consultaDebito = consultaDebitoBatchService.create(consultaDebito);

        final JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addLong("idConsulta", consultaDebito.getId());
        jobParametersBuilder.addString("filtro", filtroString);
        // The entity comes from the current context, not from the filter.
        jobParametersBuilder.addLong("entidade", contextService.getEntidadePrincipal());
        // The timestamp keeps repeated queries with the same filter from clashing with a completed
        // job instance.
        jobParametersBuilder.addDate("data", new Date());

        return jobLauncher.run(consultaDebitoBatchJob, jobParametersBuilder.toJobParameters());
    }

}
