/*
 * Adjusts the valorPago of the PagamentoDebito rows of one payment by sharing an amount over them
 * through rateia. Each public method only decides how a share changes a row: subtracted, added, or
 * put in place of the recorded amount. Rows are changed in memory only; nothing is saved here.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.PagamentoDebitoId;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import org.springframework.stereotype.Service;

/**
 * The tributos a payment paid. An amount spread over them is shared in proportion to what each
 * was due (principal plus acréscimos), rounded to cents, the rounding difference going to the
 * last one.
 */
@Service
public class PagamentoDebitoService extends CrudService<PagamentoDebito, PagamentoDebitoId> {

    /**
     * The discount granted is taken off what each tributo is recorded as paid.
     */
    public void aplicaDescontosNaBaixa(List<PagamentoDebito> pagamentosDebito, BigDecimal valorDesconto) {
        rateia(pagamentosDebito, valorDesconto, (pagamentoDebito, parte) ->
                pagamentoDebito.setValorPago(pagamentoDebito.getValorPago().subtract(parte)));
    }

    /**
     * The amount paid beyond the boleto is added to what each tributo is recorded as paid.
     */
    public void atualizaValorAMaior(List<PagamentoDebito> pagamentosDebito, BigDecimal valorPagoAMaior) {
        rateia(pagamentosDebito, valorPagoAMaior, (pagamentoDebito, parte) ->
                pagamentoDebito.setValorPago(pagamentoDebito.getValorPago().add(parte)));
    }

    /**
     * What was actually paid replaces what each tributo is recorded as paid.
     */
    public void atualizaValorAMenor(List<PagamentoDebito> pagamentosDebito, BigDecimal valorPago) {
        rateia(pagamentosDebito, valorPago, PagamentoDebito::setValorPago);
    }

    private static void rateia(List<PagamentoDebito> pagamentosDebito, BigDecimal valor, BiConsumer<PagamentoDebito, BigDecimal> aplica) {
        // An empty list or a null amount leaves every row as it is.
        if (pagamentosDebito.isEmpty() || Objects.isNull(valor)) {
            return;
        }
        BigDecimal total = pagamentosDebito.stream().map(PagamentoDebitoService::devido).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal distribuido = BigDecimal.ZERO;
        for (int i = 0; i < pagamentosDebito.size(); i++) {
            PagamentoDebito pagamentoDebito = pagamentosDebito.get(i);
            BigDecimal parte;
            // The last row takes the rest, so the shares always add up to valor exactly: 10.00
            // over dues of 1, 1 and 1 gives 3.33, 3.33 and 3.34. A single row gets the whole
            // valor.
            if (i == pagamentosDebito.size() - 1) {
                parte = valor.subtract(distribuido);
            } else if (total.compareTo(BigDecimal.ZERO) == 0) {
                // With nothing due in total the amount is split equally, cut down to cents; the
                // last row still takes the rest.
                parte = valor.divide(BigDecimal.valueOf(pagamentosDebito.size()), 2, RoundingMode.DOWN);
            } else {
                // Proportional share rounded half-even to cents: 100.00 over dues of 60 and 40
                // gives 60.00 to the first, leaving 40.00 for the last.
                parte = valor.multiply(devido(pagamentoDebito)).divide(total, 2, RoundingMode.HALF_EVEN);
            }
            distribuido = distribuido.add(parte);
            aplica.accept(pagamentoDebito, parte);
        }
    }

    private static BigDecimal devido(PagamentoDebito pagamentoDebito) {
        // A null principal or acréscimo counts as zero, so a row with no amounts has no weight.
        return zero(pagamentoDebito.getValorPrincipal()).add(zero(pagamentoDebito.getValorJuros()))
                .add(zero(pagamentoDebito.getValorMulta())).add(zero(pagamentoDebito.getValorCorrecao()));
    }

    private static BigDecimal zero(BigDecimal valor) {
        return Objects.isNull(valor) ? BigDecimal.ZERO : valor;
    }
}
