/*
 * Holds the entidade and the first and last day of the deduction search; nothing here validates
 * them, so any may be null.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import java.time.LocalDate;

import lombok.Data;

/**
 * Filter of the deductions per taxpayer: the entidade and the accounting lots' days.
 */
@Data
public class FiltroDeducaoAnaliticaContribuinteDTO {

    private Long idEntidade;

    private LocalDate dataDeducaoInicial;

    private LocalDate dataDeducaoFinal;
}
