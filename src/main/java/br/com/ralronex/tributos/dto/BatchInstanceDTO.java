package br.com.ralronex.tributos.dto;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * A batch task (job instance) with the state of its latest execution.
 */
@Data
public class BatchInstanceDTO {

    private Long jobInstanceId;

    private String jobName;

    private Long jobExecutionId;

    private String status;

    private String exitCode;

    private LocalDateTime createTime;

    private LocalDateTime startTime;

    private LocalDateTime endTime;
}
