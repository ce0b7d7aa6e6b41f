/*
 * Groups the summed amounts of one collection kind, together with the negativo flag. valorTotal is
 * a field of its own; nothing here computes it from the other amounts.
 */
package br.com.ralronex.tributos.domain.integracaocontabil;

import java.math.BigDecimal;

import lombok.Data;

/**
 * Sums of one kind of collection. negativo only flags kinds that subtract (reversals); the amounts
 * keep their sign.
 */
@Data
public class ArrecadacaoResumoValoresDTO {

    private BigDecimal valorPrincipal;
    private BigDecimal valorJuros;
    private BigDecimal valorMulta;
    private BigDecimal valorCorrecao;
    private BigDecimal valorDesconto;
    private BigDecimal valorTotal;
    private Boolean negativo;
}
