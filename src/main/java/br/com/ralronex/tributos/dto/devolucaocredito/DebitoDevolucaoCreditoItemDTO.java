/*
 * Links a boleto payment to one debt parcela revenue line and keeps its saldo; the all-arguments
 * constructor takes payment id, then revenue id, then saldo, in field order.
 */
package br.com.ralronex.tributos.dto.devolucaocredito;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A tributo paid by the payment being refunded and the part of it not refunded yet.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DebitoDevolucaoCreditoItemDTO {

    private Long idPagamentoBloqueto;

    private Long idDebitoParcelaReceita;

    private BigDecimal saldo;
}
