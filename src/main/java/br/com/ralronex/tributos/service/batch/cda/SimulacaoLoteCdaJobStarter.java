/*
 * Launches the CDA lot simulation job with four parameters: the lot id, the principal entity read
 * from ContextService at call time, the generation DTO serialized to JSON, and the launch date.
 * Unlike the other starters, no check for running executions is made before the launch.
 */
package br.com.ralronex.tributos.service.batch.cda;

import br.com.ralronex.tributos.dto.documento.cda.GeracaoLoteCdaDTO;
import br.com.ralronex.tributos.service.ContextService;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Launches the simulation of a CDA lot already saved in GERANDO_SIMULACAO.
 */
@Service
public class SimulacaoLoteCdaJobStarter {

    private final JobLauncher jobLauncher;

    /**
     * Chosen by bean name, since several Job beans exist and each starter qualifies the one it
     * launches.
     */
    private final Job simulacaoLoteCdaBatchJob;

    private final ContextService contextService;

    private final ObjectMapper objectMapper;

    public SimulacaoLoteCdaJobStarter(JobLauncher jobLauncher, @Qualifier("simulacaoLoteCdaBatchJob") Job simulacaoLoteCdaBatchJob,
                                      ContextService contextService, ObjectMapper objectMapper) {
        this.jobLauncher = jobLauncher;
        this.simulacaoLoteCdaBatchJob = simulacaoLoteCdaBatchJob;
        this.contextService = contextService;
        this.objectMapper = objectMapper;
    }

    /**
     * The whole DTO travels as JSON in "geracaoLoteCdaDto", so a redo can replay it; the current
     * date makes every launch a new job instance.
     */
    public JobExecution startJob(Long idLote, GeracaoLoteCdaDTO geracaoLoteCdaDto)
            throws JsonProcessingException, JobParametersInvalidException, JobExecutionAlreadyRunningException,
            JobRestartException, JobInstanceAlreadyCompleteException {
        final JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addLong("idLote", idLote);
        // Read when startJob is called, so the entity is fixed in the parameters of this
        // execution.
        jobParametersBuilder.addLong("entidade", contextService.getEntidadePrincipal());
        // Serialization failure throws JsonProcessingException before anything is launched. The
        // JSON follows the injected ObjectMapper's configuration, so whatever parses it back must
        // use a compatible mapping.
        jobParametersBuilder.addString("geracaoLoteCdaDto", objectMapper.writeValueAsString(geracaoLoteCdaDto));
        jobParametersBuilder.addDate("data", new Date());
        // Because the date is part of the parameters, repeating a call with the same lot and DTO
        // starts a new instance instead of raising JobInstanceAlreadyCompleteException.
        return jobLauncher.run(simulacaoLoteCdaBatchJob, jobParametersBuilder.toJobParameters());
    }
}
