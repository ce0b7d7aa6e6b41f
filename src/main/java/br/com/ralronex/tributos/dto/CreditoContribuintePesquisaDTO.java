/*
 * Holds one taxpayer credit row of a search: its key, the payment lot it came from, movement and
 * payment dates, amount and file sequence.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * A taxpayer credit in search results; filled by alias.
 */
@Data
public class CreditoContribuintePesquisaDTO {

    private Long entidade;

    private Long exercicio;

    private Long creditoContribuinte;

    private Long lote;

    private Long exercicioLote;

    private LocalDate dataMovimento;

    private LocalDate dataPagamento;

    private BigDecimal valorCredito;

    private Long sequenciaArquivo;
}
