/*
 * Checks a negotiated amount against a list of debts and apportions it over them in place. Bean
 * Validation covers presence only; gerarRateioNegociacao checks the amount's range, reorders the
 * debitos list and writes status, valorAbatido and valorRestante on each element. The caller reads
 * the results from those same objects.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.exception.EloValidationException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * A negotiation simulation: the chosen debts (with their acréscimos) and the amount negotiated.
 */
@Data
public class FiltroSimulacaoPagamentoNegociadoDTO {

    @NotNull(message = "O valor negociado é obrigatório.")
    private BigDecimal valorNegociado;

    @NotEmpty(message = "Informe os débitos a negociar.")
    private List<DebitoPagamentoNegociadoDTO> debitos = new ArrayList<>();

    /**
     * Apportions valorNegociado over the debts, oldest due date first. A debt whose total fits in
     * what is left of the amount is paid whole (TOTAL, valorAbatido = its total). The first one
     * that does not fit takes what is left (PARCIAL, the rest stays in valorRestante). Debts after
     * it are not paid (no status, nothing abated). The amount must be positive and may not exceed
     * the debts' total.
     */
    public void gerarRateioNegociacao() {
        // Throws EloValidationException for a null, zero or negative amount before any debt is
        // changed.
        if (Objects.isNull(valorNegociado) || valorNegociado.compareTo(BigDecimal.ZERO) <= 0) {
            throw new EloValidationException("O valor negociado deve ser maior que zero.");
        }
        // Sums each debt's valorTotal; a debt with a null valorTotal makes BigDecimal.add throw
        // NullPointerException.
        BigDecimal valorTotalDebitos = debitos.stream().map(DebitoPagamentoNegociadoDTO::getValorTotal)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        // An amount equal to the total passes and pays every debt in full.
        if (valorNegociado.compareTo(valorTotalDebitos) > 0) {
            throw new EloValidationException(String.format("O valor negociado (%s) é maior que o total dos débitos (%s).",
                    valorNegociado, valorTotalDebitos));
        }

        // Sorts the list itself, not a copy: by due date, then exercício, dívida, subdívida and
        // parcela, with nulls last at each level, so debts without a due date are abated last.
        debitos.sort(Comparator.comparing(DebitoPagamentoNegociadoDTO::getDataVencimento, Comparator.nullsLast(Comparator.naturalOrder()))
                .thenComparing(DebitoPagamentoNegociadoDTO::getExercicio, Comparator.nullsLast(Comparator.naturalOrder()))
                .thenComparing(DebitoPagamentoNegociadoDTO::getDivida, Comparator.nullsLast(Comparator.naturalOrder()))
                .thenComparing(DebitoPagamentoNegociadoDTO::getSubDivida, Comparator.nullsLast(Comparator.naturalOrder()))
                .thenComparing(DebitoPagamentoNegociadoDTO::getParcela, Comparator.nullsLast(Comparator.naturalOrder())));

        // Worked case: an amount of 150 over totals of 100, 80 and 50 in that order. The 100 is
        // TOTAL and leaves a saldo of 50; the 80 is PARCIAL, abating 50 and leaving 30; the 50
        // gets no status, nothing abated and 50 remaining.
        BigDecimal saldo = valorNegociado;
        for (DebitoPagamentoNegociadoDTO debito : debitos) {
            BigDecimal valorTotal = debito.getValorTotal();
            // Once saldo reaches zero, every later debt is reset, which also clears any status
            // left by an earlier run.
            if (saldo.compareTo(BigDecimal.ZERO) <= 0) {
                debito.setStatus(null);
                debito.setValorAbatido(BigDecimal.ZERO);
                debito.setValorRestante(valorTotal);
            } else if (saldo.compareTo(valorTotal) >= 0) {
                debito.setStatus(StatusPagamentoNegociado.TOTAL);
                debito.setValorAbatido(valorTotal);
                debito.setValorRestante(BigDecimal.ZERO);
                saldo = saldo.subtract(valorTotal);
            } else {
                debito.setStatus(StatusPagamentoNegociado.PARCIAL);
                debito.setValorAbatido(saldo);
                debito.setValorRestante(valorTotal.subtract(saldo));
                saldo = BigDecimal.ZERO;
            }
        }
    }
}
