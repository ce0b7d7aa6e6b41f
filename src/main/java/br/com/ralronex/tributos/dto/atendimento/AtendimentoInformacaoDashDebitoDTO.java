/*
 * Pairs an amount with an overdue flag for one attendance dashboard block, buildable empty or with
 * both.
 */
package br.com.ralronex.tributos.dto.atendimento;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Dashboard block of the attendance: a total owed and whether any of it is overdue.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AtendimentoInformacaoDashDebitoDTO {

    private BigDecimal valor;

    private Boolean vencido;
}
