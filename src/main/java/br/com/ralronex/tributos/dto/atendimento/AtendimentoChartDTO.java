/*
 * One chart point: a day and how many attendances began on it, buildable empty or whole.
 */
package br.com.ralronex.tributos.dto.atendimento;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Attendances started on one day.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AtendimentoChartDTO {

    private LocalDate data;

    private Long quantidade;
}
