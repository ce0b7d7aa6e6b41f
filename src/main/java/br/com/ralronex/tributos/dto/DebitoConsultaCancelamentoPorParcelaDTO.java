/*
 * Holds one cancellation row shown for a parcela: its key, date, the tributo cancelled, the amount
 * and whether it was reversed.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * A cancellation of a tributo of one parcela of a debit.
 */
@Data
public class DebitoConsultaCancelamentoPorParcelaDTO {

    private Long entidade;

    private Long exercicio;

    private Long idCancelamento;

    private LocalDate dataCancelamento;

    private String tributo;

    private BigDecimal valor;

    private Boolean estornado;
}
