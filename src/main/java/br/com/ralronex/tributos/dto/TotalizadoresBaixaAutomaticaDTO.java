/*
 * Holds the line count and the money totals of a payment lot: face value, amount paid, amount paid
 * over and discount, all settable through Lombok.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Totals of the lines of a payment lot.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TotalizadoresBaixaAutomaticaDTO {

    private Long quantidade;

    private BigDecimal valor;

    private BigDecimal valorPago;

    private BigDecimal valorPagoAMaior;

    private BigDecimal valorDesconto;
}
