/*
 * Flat Lombok @Data holder that pairs a job instance's id and name with one execution's id,
 * status, exit code and start and end times, plus a count of executions.
 */
package br.com.ralronex.tributos.dto;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * A job instance (tarefa) with its last execution.
 */
@Data
public class BatchInstanceDTO {

    private Long jobInstanceId;

    private String jobName;

    private Long jobExecutionId;

    private String status;

    private String exitCode;

    private LocalDateTime startTime;

    private LocalDateTime endTime;

    private Long quantidadeExecucoes;
}
