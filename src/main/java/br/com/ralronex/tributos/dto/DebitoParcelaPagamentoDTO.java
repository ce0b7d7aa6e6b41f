/*
 * Holds one payment row of a parcela: payment and lot keys, payment and movement dates, amount
 * paid and whether it was reversed.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

/**
 * A payment of one parcela of a debit.
 */
@Data
public class DebitoParcelaPagamentoDTO {

    private Long entidade;

    private Long exercicioPagamento;

    private Long pagamento;

    private Long lote;

    private Long exercicioLote;

    private LocalDate dataPagamento;

    private LocalDate dataMovimento;

    private BigDecimal valorPago;

    private Boolean estornado;
}
