/*
 * Confirms a negotiation. Validation requires the payment data, the filter and at least one debt,
 * and @Valid cascades the checks into the first two, so a filter missing tipo or cadastro rejects
 * the whole request.
 */
package br.com.ralronex.tributos.dto;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * The finished simulation of a negotiated payment: the debts with their status (TOTAL, PARCIAL)
 * and amounts, how it was paid, and the filter used.
 */
@Data
public class ParametrosPagamentoNegociadoDTO {

    @Valid
    @NotNull(message = "Os dados do pagamento são obrigatórios.")
    private DadosPagamentoNegociadoDTO dadosPagamento;

    @Valid
    @NotNull(message = "O filtro do pagamento negociado é obrigatório.")
    private FiltroPagamentoNegociadoDTO filtroPagamentoNegociada;

    @NotEmpty(message = "Informe os débitos negociados.")
    private List<DebitoPagamentoNegociadoDTO> debitos = new ArrayList<>();
}
