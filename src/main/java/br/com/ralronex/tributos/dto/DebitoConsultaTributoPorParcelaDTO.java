/*
 * Holds one tributo row of a parcela, with its current and original values side by side.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;

import lombok.Data;

/**
 * A tributo of one parcela of a debit.
 */
@Data
public class DebitoConsultaTributoPorParcelaDTO {

    private Long idDebitoParcelaReceita;

    private String tributo;

    private BigDecimal valor;

    private BigDecimal valorOriginal;
}
