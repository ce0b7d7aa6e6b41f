package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;

import lombok.Data;

/**
 * A constituted debit found by a debit query (ConsultaDebito), with its values at the reference
 * date.
 */
@Data
public class DebitoConstituidoItemDTO {

    private BigDecimal valor;

    private BigDecimal valorJuros;

    private BigDecimal valorMulta;

    private BigDecimal valorCorrecao;

    private BigDecimal valorLiquido;
}
