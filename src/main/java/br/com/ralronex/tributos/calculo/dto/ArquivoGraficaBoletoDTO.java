/*
 * A flat set of values for one boleto, tied to its print lot item by idItemLoteImpressao and
 * identified by entidade, exercício and bloqueto number, with the data printed on it.
 */
package br.com.ralronex.tributos.calculo.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * A boleto of the carnê of a print lot item, as the printer's file writes it (segment O).
 * Parcela 0 is the cota única.
 */
@Data
public class ArquivoGraficaBoletoDTO {

    private Long idItemLoteImpressao;

    private Long entidade;

    private Long exercicio;

    private Long bloqueto;

    private String tipoBloqueto;

    private Long parcela;

    private LocalDate dataVencimento;

    private BigDecimal valor;

    private String nossoNumero;

    private String linhaDigitavel;

    private String codigoBarras;
}
