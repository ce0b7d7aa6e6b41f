/*
 * JDBC reads of the batch job metadata: paged job instances, the execution history of one
 * instance, and the parameters and instance of a given execution. BatchCustomRepositoryImpl
 * implements it and BatchRepository exposes it.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.dto.BatchInstanceDTO;
import br.com.ralronex.tributos.dto.HistoricoBatchDTO;

import java.util.List;

import org.springframework.batch.core.JobParameters;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface BatchCustomRepository {

    Page<BatchInstanceDTO> getTarefas(String search, Pageable pageable);

    List<HistoricoBatchDTO> findHistoricoExecutionByInstanceId(Long instanceId);

    JobParameters getJobParameters(Long executionId);

    Long getJobInstanceId(Long executionId);
}
