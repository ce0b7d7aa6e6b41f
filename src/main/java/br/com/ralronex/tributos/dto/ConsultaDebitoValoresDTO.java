/*
 * Carries how many debts a query matched and the sums of their principal, juros, multa, correção
 * and net amounts.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;

import lombok.Data;

/**
 * The totals of a debt query.
 */
@Data
public class ConsultaDebitoValoresDTO {

    private Long quantidadeDebitos;

    private BigDecimal valor;

    private BigDecimal valorJuros;

    private BigDecimal valorMulta;

    private BigDecimal valorCorrecao;

    private BigDecimal valorLiquido;
}
