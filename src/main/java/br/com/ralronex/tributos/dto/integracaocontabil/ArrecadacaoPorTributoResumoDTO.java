/*
 * The six totals stand apart from valoresPaginados and are not derived from it here, so moving
 * through pages leaves them unchanged.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import java.math.BigDecimal;

import lombok.Data;

import org.springframework.data.domain.Page;

/**
 * Totals over every tributo of the day, and the page of per-tributo sums.
 */
@Data
public class ArrecadacaoPorTributoResumoDTO {

    private BigDecimal totalPrincipal;
    private BigDecimal totalJuros;
    private BigDecimal totalMulta;
    private BigDecimal totalCorrecao;
    private BigDecimal totalDesconto;
    private BigDecimal totalLiquido;
    private Page<ArrecadacaoPorTributoValoresDTO> valoresPaginados;
}
