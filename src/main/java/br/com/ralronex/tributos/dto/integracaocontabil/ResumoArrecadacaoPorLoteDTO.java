/*
 * Base of ArrecadacaoPorLoteDTO, so a lot row and the filter's overall summary share these fields;
 * quantidadePagamentos counts payments and the BigDecimals are sums.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import java.math.BigDecimal;

import lombok.Data;

/**
 * Totals of the payments of the lots a filter matches: how many payments and their amounts by
 * part; valorDesconto is what was granted off the parts, valorPago what was received.
 */
@Data
public class ResumoArrecadacaoPorLoteDTO {

    private Long quantidadePagamentos;
    private BigDecimal valorPrincipal;
    private BigDecimal valorJuros;
    private BigDecimal valorMulta;
    private BigDecimal valorCorrecao;
    private BigDecimal valorDesconto;
    private BigDecimal valorPago;
}
