/*
 * Carries one tributo's principal, interest, fine, correction, discount and net amounts, keyed by
 * the tributo text.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import java.math.BigDecimal;

import lombok.Data;

/**
 * Amounts of one tributo in one kind of movement; reversals and refunds come negative. A new
 * object starts at zero, as the sums are added into it.
 */
@Data
public class ArrecadacaoPorTributoValoresDTO {

    private String tributo;
    /**
     * Because each amount starts at BigDecimal.ZERO, a caller can call add on it at once, and a
     * tributo with no movement shows zeros rather than nulls.
     */
    private BigDecimal valorPrincipal = BigDecimal.ZERO;
    private BigDecimal valorJuros = BigDecimal.ZERO;
    private BigDecimal valorMulta = BigDecimal.ZERO;
    private BigDecimal valorCorrecao = BigDecimal.ZERO;
    private BigDecimal valorDesconto = BigDecimal.ZERO;
    private BigDecimal valorLiquido = BigDecimal.ZERO;
}
