/*
 * Form input for a negotiated payment, checked by Bean Validation: convênio, motivo and credit
 * date must be non-null, the rest are optional.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.MotivoDeducao;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * How a negotiated payment was received: the convênio and credit date of the payment lot, the
 * deduction reason of the boleto, the amount negotiated.
 */
@Data
public class DadosPagamentoNegociadoDTO {

    @NotNull(message = "O convênio é obrigatório.")
    private Convenio convenio;

    @NotNull(message = "O motivo é obrigatório.")
    private MotivoDeducao motivo;

    @NotNull(message = "A data de crédito é obrigatória.")
    private LocalDate dataCredito;

    private LocalDate dtNegociacao;

    private String usuario;

    /**
     * Defaults to zero, so input that leaves it unset gives zero instead of null.
     */
    private BigDecimal valorNegociado = BigDecimal.ZERO;
}
