/*
 * Spring MVC uses this registered Converter to bind the path text to a PagamentoLoteId, and
 * IdPathParts does the splitting and number checks.
 */
package br.com.ralronex.tributos.converter;

import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;

import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

/**
 * Reads the {@code /{id}} path value of the payment lot CRUD routes. The format is
 * {@code <entidade>-<exercicio>-<lote>}, e.g. {@code /api/pagamento-lotes/1-2024-7} for lot 7 of
 * 2024 of entidade 1.
 */
@Component
public class PagamentoLoteIdPathConverter implements Converter<String, PagamentoLoteId> {

    @Override
    public PagamentoLoteId convert(String source) {
        Long[] partes = IdPathParts.split(source, 3, "<entidade>-<exercicio>-<lote>");
        // Parts go in path order (entidade, exercicio, lote), so 1-2024-7 becomes
        // PagamentoLoteId.of(1, 2024, 7).
        return PagamentoLoteId.of(partes[0], partes[1], partes[2]);
    }
}
