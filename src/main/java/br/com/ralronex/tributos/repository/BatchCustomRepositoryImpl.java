/*
 * Reads the Spring Batch metadata tables directly through NamedParameterJdbcTemplate. getTarefas
 * pages the matching job instances with two queries that share one parameter source and one WHERE
 * clause. The history query lists the executions of an instance. getJobParameters rebuilds
 * JobParameters row by row from the params table of an execution, and getJobInstanceId maps an
 * execution back to its instance.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.BatchInstanceDTO;
import br.com.ralronex.tributos.dto.HistoricoBatchDTO;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * Reads the Spring Batch tables (prefix TRIB_).
 */
@RequiredArgsConstructor
public class BatchCustomRepositoryImpl implements BatchCustomRepository {

    private final NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * The job instances whose name contains the search text (all when it is empty), newest first,
     * each with its last execution.
     */
    @Override
    public Page<BatchInstanceDTO> getTarefas(String search, Pageable pageable) {
        // A null search becomes "", giving the pattern "%%" that matches every name; lowering both
        // sides makes the match case-insensitive, e.g. "Baixa" becomes "%baixa%". Page size and
        // offset feed limit and offset.
        MapSqlParameterSource parametros = new MapSqlParameterSource("search", "%" + Objects.toString(search, "").toLowerCase() + "%")
                .addValue("limite", pageable.getPageSize())
                .addValue("inicio", pageable.getOffset());
        // One clause shared by both queries, so the total and the page agree on which instances
        // match.
        String where = " where lower(i.job_name) like :search";
        // Runs without limit so that PageImpl gets the full count of matches.
        Long total = jdbcTemplate.queryForObject("select count(*) from trib_job_instance i" + where, parametros, Long.class);
        // The left join picks each instance's highest execution id, so instances never executed
        // still appear with null execution columns; the correlated count fills
        // quantidadeExecucoes.
        List<BatchInstanceDTO> tarefas = jdbcTemplate.query("select i.job_instance_id as jobInstanceId, i.job_name as jobName, "
                        + "e.job_execution_id as jobExecutionId, e.status, e.exit_code as exitCode, e.start_time as startTime, "
                        + "e.end_time as endTime, (select count(*) from trib_job_execution x where x.job_instance_id = i.job_instance_id) "
                        + "as quantidadeExecucoes from trib_job_instance i left join trib_job_execution e on e.job_execution_id = "
                        + "(select max(x.job_execution_id) from trib_job_execution x where x.job_instance_id = i.job_instance_id)"
                        + where + " order by i.job_instance_id desc limit :limite offset :inicio",
                parametros, new RalronexBeanPropertyRowMapper<>(BatchInstanceDTO.class));
        // Example: 45 matches with page size 20 on the third page gives offset 40, five rows and a
        // total of 45.
        return new PageImpl<>(tarefas, pageable, total);
    }

    @Override
    public List<HistoricoBatchDTO> findHistoricoExecutionByInstanceId(Long instanceId) {
        return jdbcTemplate.query("select job_execution_id as jobExecutionId, status, exit_code as exitCode, "
                        + "exit_message as exitMessage, start_time as startTime, end_time as endTime from trib_job_execution "
                        + "where job_instance_id = :instanceId order by job_execution_id desc",
                new MapSqlParameterSource("instanceId", instanceId), new RalronexBeanPropertyRowMapper<>(HistoricoBatchDTO.class));
    }

    @Override
    public JobParameters getJobParameters(Long executionId) {
        JobParametersBuilder builder = new JobParametersBuilder();
        // The lambda is called once per parameter row and each call adds one entry to the builder.
        jdbcTemplate.query("select type_cd, key_name, string_val, date_val, long_val, double_val, identifying "
                + "from trib_job_execution_params where job_execution_id = :executionId", new MapSqlParameterSource("executionId", executionId), rs -> {
                    String nome = rs.getString("key_name");
                    // Only "Y" marks a parameter as identifying; any other value, null included,
                    // gives non-identifying.
                    boolean identificador = "Y".equals(rs.getString("identifying"));
                    switch (rs.getString("type_cd")) {
                        case "LONG":
                            // getLong returns 0 when the column is SQL null.
                            builder.addLong(nome, rs.getLong("long_val"), identificador);
                            break;
                        case "DOUBLE":
                            builder.addDouble(nome, rs.getDouble("double_val"), identificador);
                            break;
                        case "DATE":
                            // getTimestamp yields a java.sql.Timestamp, a Date subclass, which
                            // addDate accepts.
                            builder.addDate(nome, rs.getTimestamp("date_val"), identificador);
                            break;
                        default:
                            // Any type other than LONG, DOUBLE or DATE, STRING included, is read
                            // from string_val.
                            builder.addString(nome, rs.getString("string_val"), identificador);
                    }
                });
        return builder.toJobParameters();
    }

    @Override
    public Long getJobInstanceId(Long executionId) {
        // The extractor reads only the first row; no row gives null rather than the exception
        // queryForObject would raise.
        return jdbcTemplate.query("select job_instance_id from trib_job_execution where job_execution_id = :executionId",
                new MapSqlParameterSource("executionId", executionId), rs -> rs.next() ? rs.getLong(1) : null);
    }
}
