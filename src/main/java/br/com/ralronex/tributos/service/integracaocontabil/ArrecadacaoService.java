/*
 * Serves collection-by-type queries. One method returns a five-item summary with one item per
 * movement kind. The other lists the detail rows of the single kind chosen by the filter's tipo,
 * sorted and paged in memory. Both pass the same ArrecadacaoPorTipoFiltroDTO to
 * ArrecadacaoRepository, which offers one summary query and one detail query per kind.
 */
package br.com.ralronex.tributos.service.integracaocontabil;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.integracaocontabil.ArrecadacaoPorTipo;
import br.com.ralronex.tributos.domain.integracaocontabil.ArrecadacaoPorTipoDetalheDTO;
import br.com.ralronex.tributos.domain.integracaocontabil.ArrecadacaoPorTipoFiltroDTO;
import br.com.ralronex.tributos.domain.integracaocontabil.ArrecadacaoPorTipoResumoDTO;
import br.com.ralronex.tributos.domain.integracaocontabil.ArrecadacaoPorTipoResumoItemDTO;
import br.com.ralronex.tributos.repository.integracaocontabil.ArrecadacaoRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class ArrecadacaoService {

    private final ArrecadacaoRepository arrecadacaoRepository;

    public ArrecadacaoService(ArrecadacaoRepository arrecadacaoRepository) {
        this.arrecadacaoRepository = arrecadacaoRepository;
    }

    /**
     * Runs the five summary queries in sequence and returns them in a fixed order: pagamentos,
     * estorno de pagamentos, reabilitação, créditos, estorno de créditos. Callers that read the
     * list by position depend on that order.
     */
    public ArrecadacaoPorTipoResumoDTO consultaResumoArrecadacao(ArrecadacaoPorTipoFiltroDTO filtro) {
        ArrecadacaoPorTipoResumoDTO retorno = new ArrecadacaoPorTipoResumoDTO();

        ArrecadacaoPorTipoResumoItemDTO pagamentos = arrecadacaoRepository.consultaResumoArrecadacaoPorPagamento(filtro);
        ArrecadacaoPorTipoResumoItemDTO estornoPagamentos = arrecadacaoRepository.consultaResumoArrecadacaoPorEstornoPagamento(filtro);
        // Only the two reversal items are flagged negative, and the reabilitação item is not.
        // Their values are left as returned, so the flag is all that marks them as deductions. The
        // repository must return an item with non-null valores here.
        estornoPagamentos.getValores().setNegativo(Boolean.TRUE);

        ArrecadacaoPorTipoResumoItemDTO reabilitacaoEstornoPagamentos = arrecadacaoRepository.consultaResumoArrecadacaoPorReabilitacaoEstornoPagamento(filtro);

        ArrecadacaoPorTipoResumoItemDTO creditos = arrecadacaoRepository.consultaResumoArrecadacaoPorCreditos(filtro);
        ArrecadacaoPorTipoResumoItemDTO estornoCreditos = arrecadacaoRepository.consultaResumoArrecadacaoPorEstornoCreditos(filtro);
        estornoCreditos.getValores().setNegativo(Boolean.TRUE);

        retorno.setItens(Arrays.asList(pagamentos, estornoPagamentos, reabilitacaoEstornoPagamentos, creditos, estornoCreditos));
        return retorno;
    }

    public Page<ArrecadacaoPorTipoDetalheDTO> consultaResumoArrecadacaoPorTipoDetalhe(ArrecadacaoPorTipoFiltroDTO filtro, Pageable pageable) {
        List<ArrecadacaoPorTipoDetalheDTO> listaCompleta = new ArrayList<>();

        // A missing tipo is rejected with a validation error before any query runs.
        ArrecadacaoPorTipo tipo = Optional.ofNullable(filtro.getTipo())
                .orElseThrow(() -> new EloValidationException("O filtro informado deve conter o Tipo da arrecadação."));

        switch (tipo) {
            case PAGAMENTOS:
                listaCompleta.addAll(arrecadacaoRepository.consultaArrecadacaoPorPagamentoDetalhe(filtro));
                break;
            case ESTORNO_PAGAMENTOS:
                listaCompleta.addAll(arrecadacaoRepository.consultaArrecadacaoPorEstornoPagamentoDetalhe(filtro));
                break;
            case REABILITACAO_ESTORNO_PAGAMENTOS:
                listaCompleta.addAll(arrecadacaoRepository.consultaArrecadacaoPorReabilitacaoEstornoPagamentoDetalhe(filtro));
                break;
            case CREDITOS:
                listaCompleta.addAll(arrecadacaoRepository.consultaArrecadacaoPorCreditoDetalhe(filtro));
                break;
            case ESTORNO_CREDITOS:
                listaCompleta.addAll(arrecadacaoRepository.consultaArrecadacaoPorEstornoCreditoDetalhe(filtro));
                break;
            // Any tipo not matched above runs no query and yields an empty page with a total of 0.
            default:
                break;
        }

        // Rows are ordered by exercício, then by item, and Comparator.comparing needs both to be
        // non-null. Offset and page size are then applied: for 45 rows and page 2 of size 10, the
        // result holds rows 21 to 30 and PageImpl reports 45 as the total.
        List<ArrecadacaoPorTipoDetalheDTO> resultado = listaCompleta.stream()
                .sorted(Comparator.comparing(ArrecadacaoPorTipoDetalheDTO::getExercicio)
                        .thenComparing(ArrecadacaoPorTipoDetalheDTO::getItem))
                .skip(pageable.getOffset())
                .limit(pageable.getPageSize())
                .collect(Collectors.toList());

        return new PageImpl<>(resultado, pageable, listaCompleta.size());
    }
}
