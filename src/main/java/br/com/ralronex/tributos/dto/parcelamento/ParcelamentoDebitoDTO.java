/*
 * Holds one debit linked to a parcelamento. ParcelamentoDTO uses this same shape for both
 * debitosOrigem and debitosNovos.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import java.math.BigDecimal;

import lombok.Data;

/**
 * A debit of a parcelamento (one it settled, or one it created).
 */
@Data
public class ParcelamentoDebitoDTO {

    private Long idDebito;

    private Long exercicio;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long divida;

    private Long subDivida;

    private BigDecimal valor;
}
