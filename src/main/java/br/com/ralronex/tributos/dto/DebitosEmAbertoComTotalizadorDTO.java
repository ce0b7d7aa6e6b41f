/*
 * Wraps open-debt rows and computes four totals once in its constructor; valorDesconto adds up
 * each row's four discounts combined.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import lombok.Getter;

/**
 * Open debts with the sums of their amounts.
 */
@Getter
public class DebitosEmAbertoComTotalizadorDTO {

    private final List<DebitoEmAbertoDTO> debitos;

    private final BigDecimal valorPrincipal;

    private final BigDecimal valorAcrescimos;

    private final BigDecimal valorDesconto;

    private final BigDecimal valorTotal;

    /**
     * Totals are fixed at construction, so rows changed later are not reflected; a null list
     * throws, an empty one gives zeros.
     */
    public DebitosEmAbertoComTotalizadorDTO(List<DebitoEmAbertoDTO> debitos) {
        this.debitos = debitos;
        this.valorPrincipal = soma(debitos, DebitoEmAbertoDTO::getValorPrincipal);
        this.valorAcrescimos = soma(debitos, DebitoEmAbertoDTO::getValorAcrescimos);
        this.valorDesconto = soma(debitos, DebitoEmAbertoDTO::getValorDesconto);
        this.valorTotal = soma(debitos, DebitoEmAbertoDTO::getValorTotal);
    }

    /**
     * Null values are skipped: 30, null and 20 sum to 50.
     */
    private static BigDecimal soma(List<DebitoEmAbertoDTO> debitos, Function<DebitoEmAbertoDTO, BigDecimal> valor) {
        return debitos.stream().map(valor).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}
