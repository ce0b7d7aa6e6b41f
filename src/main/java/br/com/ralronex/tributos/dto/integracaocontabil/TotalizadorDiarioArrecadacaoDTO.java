/*
 * Two sums over the journal lines the filter matches; callers must handle null for an empty match.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import java.math.BigDecimal;

import lombok.Data;

/**
 * Sums of the daily collection journal's lines: collected and deducted (null when no line matches).
 */
@Data
public class TotalizadorDiarioArrecadacaoDTO {

    private BigDecimal valorTributo;
    private BigDecimal valorDeducao;
}
