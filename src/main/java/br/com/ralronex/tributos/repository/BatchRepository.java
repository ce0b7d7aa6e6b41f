package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.BatchInstanceDTO;
import br.com.ralronex.tributos.dto.HistoricoBatchDTO;
import br.com.ralronex.tributos.exception.JobRetryException;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

import static java.lang.String.format;

/**
 * Reads the Spring Batch tables (prefix TRIB_): the tasks (job instances) and their executions.
 */
@Repository
@RequiredArgsConstructor
public class BatchRepository {

    private static final String FROM_TAREFAS = "from TRIB_JOB_INSTANCE i "
            + "left join TRIB_JOB_EXECUTION e on e.JOB_EXECUTION_ID = (select max(u.JOB_EXECUTION_ID) from TRIB_JOB_EXECUTION u "
            + "where u.JOB_INSTANCE_ID = i.JOB_INSTANCE_ID) "
            + "where (:search = '' or lower(i.JOB_NAME) like lower(:search))";

    private final NamedParameterJdbcTemplate jdbcTemplate;

    private final JobExplorer jobExplorer;

    /**
     * The tasks whose job name contains the search (blank for all), newest first, each with its
     * latest execution.
     */
    public Page<BatchInstanceDTO> getTarefas(String search, Pageable pageable) {
        MapSqlParameterSource parametros = new MapSqlParameterSource("search",
                StringUtils.isBlank(search) ? "" : "%" + search.trim() + "%");
        Long total = jdbcTemplate.queryForObject("select count(*) " + FROM_TAREFAS, parametros, Long.class);
        String sql = "select i.JOB_INSTANCE_ID as jobInstanceId, i.JOB_NAME as jobName, e.JOB_EXECUTION_ID as jobExecutionId, "
                + "e.STATUS as status, e.EXIT_CODE as exitCode, e.CREATE_TIME as createTime, e.START_TIME as startTime, "
                + "e.END_TIME as endTime " + FROM_TAREFAS + " order by i.JOB_INSTANCE_ID desc";
        if (pageable.isPaged()) {
            sql += " limit :limit offset :offset";
            parametros.addValue("limit", pageable.getPageSize()).addValue("offset", pageable.getOffset());
        }
        List<BatchInstanceDTO> tarefas = jdbcTemplate.query(sql, parametros, new RalronexBeanPropertyRowMapper<>(BatchInstanceDTO.class));
        return new PageImpl<>(tarefas, pageable, Objects.requireNonNullElse(total, 0L));
    }

    /**
     * The executions of the task, oldest first.
     */
    public List<HistoricoBatchDTO> findHistoricoExecutionByInstanceId(Long instanceId) {
        return jdbcTemplate.query("select e.JOB_EXECUTION_ID as jobExecutionId, e.STATUS as status, e.EXIT_CODE as exitCode, "
                + "e.EXIT_MESSAGE as exitMessage, e.CREATE_TIME as createTime, e.START_TIME as startTime, e.END_TIME as endTime "
                + "from TRIB_JOB_EXECUTION e where e.JOB_INSTANCE_ID = :instanceId order by e.JOB_EXECUTION_ID",
                new MapSqlParameterSource("instanceId", instanceId), new RalronexBeanPropertyRowMapper<>(HistoricoBatchDTO.class));
    }

    /**
     * The parameters the execution was launched with.
     */
    public JobParameters getJobParameters(Long executionId) {
        return getJobExecution(executionId).getJobParameters();
    }

    public Long getJobInstanceId(Long executionId) {
        return getJobExecution(executionId).getJobInstance().getInstanceId();
    }

    private JobExecution getJobExecution(Long executionId) {
        JobExecution jobExecution = jobExplorer.getJobExecution(executionId);
        if (Objects.isNull(jobExecution)) {
            throw new JobRetryException(format("Não foi possível encontrar tarefa com o id %d.", executionId));
        }
        return jobExecution;
    }
}
