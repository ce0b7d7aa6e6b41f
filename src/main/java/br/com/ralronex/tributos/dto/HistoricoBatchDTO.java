/*
 * Holds one execution's id, status, exit code and message, and its start and end times, with
 * Lombok accessors.
 */
package br.com.ralronex.tributos.dto;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * One execution of a job instance.
 */
@Data
public class HistoricoBatchDTO {

    private Long jobExecutionId;

    private String status;

    private String exitCode;

    private String exitMessage;

    private LocalDateTime startTime;

    private LocalDateTime endTime;
}
