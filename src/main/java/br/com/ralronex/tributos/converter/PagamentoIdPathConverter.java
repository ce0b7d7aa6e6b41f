/*
 * Spring MVC uses this registered Converter to bind the path text to a PagamentoId, and
 * IdPathParts does the splitting and number checks.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.PagamentoId;

import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

/**
 * Reads the {@code /{id}} path value of the payment CRUD routes. The format is
 * {@code <entidade>-<exercicioPagamento>-<pagamento>}, e.g. {@code /api/pagamentos/1-2024-15} for
 * payment 15 of 2024 of entidade 1.
 */
@Component
public class PagamentoIdPathConverter implements Converter<String, PagamentoId> {

    @Override
    public PagamentoId convert(String source) {
        Long[] partes = IdPathParts.split(source, 3, "<entidade>-<exercicioPagamento>-<pagamento>");
        // Parts go in path order (entidade, exercicioPagamento, pagamento), so 1-2024-15 becomes
        // PagamentoId.of(1, 2024, 15).
        return PagamentoId.of(partes[0], partes[1], partes[2]);
    }
}
