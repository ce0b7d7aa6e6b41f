/*
 * Manages Spring Batch jobs. Restart and stop go through JobOperator, whose lookup and state
 * exceptions are translated into JobRetryException with user-facing messages. Listing tasks and
 * reading execution history, parameters and instance ids are delegated to BatchRepository.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.dto.BatchInstanceDTO;
import br.com.ralronex.tributos.dto.HistoricoBatchDTO;
import br.com.ralronex.tributos.exception.JobRetryException;
import br.com.ralronex.tributos.repository.BatchRepository;

import java.util.List;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.launch.JobExecutionNotRunningException;
import org.springframework.batch.core.launch.JobOperator;
import org.springframework.batch.core.launch.NoSuchJobException;
import org.springframework.batch.core.launch.NoSuchJobExecutionException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

import static java.lang.String.format;

@Service
public class BatchService {

    private final JobOperator jobOperator;
    private final BatchRepository batchRepository;

    public BatchService(final JobOperator jobOperator, final BatchRepository batchRepository) {
        this.jobOperator = jobOperator;
        this.batchRepository = batchRepository;
    }

    public Long retryJob(final Long jobExecutionId) throws JobParametersInvalidException, JobRestartException, NoSuchJobException {
        try {
            // JobOperator.restart starts a new execution of the job instance and returns that new
            // execution id, not the one passed in.
            return this.jobOperator.restart(jobExecutionId);
        } catch (JobInstanceAlreadyCompleteException e) {
            throw new JobRetryException("Essa tarefa já foi finalizada com sucesso em outra tentativa.", e);
        } catch (NoSuchJobExecutionException e) {
            // An unknown id is reported with the id in the message, and the original exception is
            // not attached.
            throw new JobRetryException(format("Não foi possível encontrar tarefa com o id %d.", jobExecutionId));
        }
    }

    public Boolean stopJob(final Long jobExecutionId) {
        try {
            // stop only signals the running execution to stop and returns whether the signal was
            // sent; the job may still be finishing when this returns.
            return this.jobOperator.stop(jobExecutionId);
        } catch (JobExecutionNotRunningException e) {
            // Stopping an execution that is not running is reported through the same exception
            // type used for retries.
            throw new JobRetryException("Essa tarefa não se encontra em execução.", e);
        } catch (NoSuchJobExecutionException e) {
            throw new JobRetryException(format("Não foi possível encontrar tarefa com o id %d.", jobExecutionId));
        }
    }

    public Page<BatchInstanceDTO> getTarefas(final String search, final Pageable pageable) {
        return this.batchRepository.getTarefas(search, pageable);
    }

    public List<HistoricoBatchDTO> findHistoricoExecutionByInstanceId(final Long instanceId) {
        return this.batchRepository.findHistoricoExecutionByInstanceId(instanceId);
    }

    public JobParameters getJobParametersById(final Long executionId) {
        return this.batchRepository.getJobParameters(executionId);
    }

    public Long getJobInstanceId(Long executionId) {
        return this.batchRepository.getJobInstanceId(executionId);
    }
}
