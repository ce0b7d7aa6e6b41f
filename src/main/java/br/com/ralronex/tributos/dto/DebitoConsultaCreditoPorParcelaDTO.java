/*
 * Holds one payment row shown for a parcela: payment key and date, the tributo credited, amount
 * paid and a reversal flag.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * A payment credited to a tributo of one parcela of a debit.
 */
@Data
public class DebitoConsultaCreditoPorParcelaDTO {

    private Long exercicioPagamento;

    private Long pagamento;

    private LocalDate dataPagamento;

    private String tributo;

    private BigDecimal valorPago;

    private Boolean estorno;
}
