/*
 * Wraps a list of negotiation rows and computes seven column totals once, in the constructor,
 * through soma. The fields are final and Lombok adds only getters, so the totals reflect the rows
 * as they were when this object was built.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import lombok.Getter;

/**
 * Debts of a negotiation with the sums of their amounts.
 */
@Getter
public class DebitoPagamentoNegociadoComTotalizadorDTO {

    private final List<DebitoPagamentoNegociadoDTO> debitos;

    private final BigDecimal valorPrincipal;

    private final BigDecimal valorJuros;

    private final BigDecimal valorMulta;

    private final BigDecimal valorCorrecao;

    private final BigDecimal valorTotal;

    private final BigDecimal valorAbatido;

    private final BigDecimal valorRestante;

    /**
     * Keeps the caller's list itself, so later changes to it or its rows do not update the totals;
     * an empty list gives zero everywhere, a null one throws.
     */
    public DebitoPagamentoNegociadoComTotalizadorDTO(List<DebitoPagamentoNegociadoDTO> debitos) {
        this.debitos = debitos;
        this.valorPrincipal = soma(debitos, DebitoPagamentoNegociadoDTO::getValorPrincipal);
        this.valorJuros = soma(debitos, DebitoPagamentoNegociadoDTO::getValorJuros);
        this.valorMulta = soma(debitos, DebitoPagamentoNegociadoDTO::getValorMulta);
        this.valorCorrecao = soma(debitos, DebitoPagamentoNegociadoDTO::getValorCorrecao);
        this.valorTotal = soma(debitos, DebitoPagamentoNegociadoDTO::getValorTotal);
        this.valorAbatido = soma(debitos, DebitoPagamentoNegociadoDTO::getValorAbatido);
        this.valorRestante = soma(debitos, DebitoPagamentoNegociadoDTO::getValorRestante);
    }

    /**
     * Skips null values: 100, null and 50 sum to 150.
     */
    private static BigDecimal soma(List<DebitoPagamentoNegociadoDTO> debitos, Function<DebitoPagamentoNegociadoDTO, BigDecimal> valor) {
        return debitos.stream().map(valor).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}
