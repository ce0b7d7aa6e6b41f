/*
 * Holds one summed row of a debt query result: the key columns the grouping uses and five amounts;
 * Lombok generates accessors, equals and hashCode over all of them.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;

import lombok.Data;

/**
 * The items of a debt query summed by the query's grouping: by contribuinte, exercício and
 * dívida for the analytic balance, else by debt and parcela.
 */
@Data
public class ConsultaDebitoItemDTO {

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long exercicio;

    private Long divida;

    private Long idDebito;

    private Long parcela;

    private BigDecimal valor;

    private BigDecimal valorJuros;

    private BigDecimal valorMulta;

    private BigDecimal valorCorrecao;

    private BigDecimal valorLiquido;
}
