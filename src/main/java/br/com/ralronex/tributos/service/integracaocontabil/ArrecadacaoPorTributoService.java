/*
 * Builds a per-tax collection summary in memory. Seven repository queries (payments, credits,
 * their reversals, re-enabled payment reversals, credit refunds and refund reversals) are
 * concatenated into one list. That list is reduced once into overall totals and then grouped by
 * tributo into per-tax rows, which are sorted and paged. Every amount is added as returned, so any
 * sign that a reversal or refund row carries must already be in its values. The queries receive
 * only the filter, so paging happens after all rows for the filter are loaded.
 */
package br.com.ralronex.tributos.service.integracaocontabil;

import br.com.ralronex.tributos.dto.FiltroArrecadacaoPorTributoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ArrecadacaoPorTributoResumoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ArrecadacaoPorTributoValoresDTO;
import br.com.ralronex.tributos.repository.integracaocontabil.ArrecadacaoPorTributoRepository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class ArrecadacaoPorTributoService {

    private ArrecadacaoPorTributoRepository arrecadacaoPorTributoRepository;

    public ArrecadacaoPorTributoService(ArrecadacaoPorTributoRepository arrecadacaoPorTributoRepository) {
        this.arrecadacaoPorTributoRepository = arrecadacaoPorTributoRepository;
    }

    public ArrecadacaoPorTributoResumoDTO getArrecadacaoPorTributo(FiltroArrecadacaoPorTributoDTO filtro, Pageable pageable) {
        ArrecadacaoPorTributoResumoDTO resumo = new ArrecadacaoPorTributoResumoDTO();
        List<ArrecadacaoPorTributoValoresDTO> mergeList = new ArrayList<>();
        mergeList.addAll(arrecadacaoPorTributoRepository.findPagamentosPorTributo(filtro));
        mergeList.addAll(arrecadacaoPorTributoRepository.findEstornoPagamentosPorTributo(filtro));
        mergeList.addAll(arrecadacaoPorTributoRepository.findCreditosPorTributo(filtro));
        mergeList.addAll(arrecadacaoPorTributoRepository.findEstornoCreditosPorTributo(filtro));
        mergeList.addAll(arrecadacaoPorTributoRepository.findReabilitacaoEstornoPagamentosPorTributo(filtro));
        mergeList.addAll(arrecadacaoPorTributoRepository.findDevolucaoCreditosPorTributo(filtro));
        mergeList.addAll(arrecadacaoPorTributoRepository.findEstornoDevolucaoCreditosPorTributo(filtro));
        // The grand totals are reduced from the whole merged list with no tributo set, so they
        // cover every tax even though the returned page holds only some of them. With no rows at
        // all, the totals are whatever a new DTO holds.
        ArrecadacaoPorTributoValoresDTO valoresAcumulados = reduceValorArrecadacao(Optional.empty(), mergeList);
        resumo.setTotalPrincipal(valoresAcumulados.getValorPrincipal());
        resumo.setTotalJuros(valoresAcumulados.getValorJuros());
        resumo.setTotalMulta(valoresAcumulados.getValorMulta());
        resumo.setTotalCorrecao(valoresAcumulados.getValorCorrecao());
        resumo.setTotalDesconto(valoresAcumulados.getValorDesconto());
        resumo.setTotalLiquido(valoresAcumulados.getValorLiquido());
        resumo.setValoresPaginados(getValoresArrecadacaoPorTributo(mergeList, pageable));
        return resumo;
    }

    /**
     * Grouping is by getTributo, and Collectors.groupingBy rejects a null key, so every row must
     * have a tributo. Groups are sorted by tributo, then offset and page size are applied. For 25
     * taxes and page 1 of size 10, this skips 10 and returns taxes 11 to 20. PageImpl is given 25
     * as the total, the number of groups, not of raw rows.
     */
    private Page<ArrecadacaoPorTributoValoresDTO> getValoresArrecadacaoPorTributo(List<ArrecadacaoPorTributoValoresDTO> mergeList, Pageable pageable) {
        List<ArrecadacaoPorTributoValoresDTO> valoresAgrupados = new ArrayList<>();
        mergeList.stream().collect(Collectors.groupingBy(ArrecadacaoPorTributoValoresDTO::getTributo))
                .forEach((tributo, valores) -> {
                    valoresAgrupados.add(reduceValorArrecadacao(Optional.of(tributo), valores));
                });
        List<ArrecadacaoPorTributoValoresDTO> valores = valoresAgrupados.stream()
                .sorted(Comparator.comparing(ArrecadacaoPorTributoValoresDTO::getTributo))
                .skip(pageable.getOffset())
                .limit(pageable.getPageSize())
                .collect(Collectors.toList());

        return new PageImpl<>(valores, pageable, valoresAgrupados.size());
    }

    /**
     * The identity is a fresh DTO that is mutated in place and returned. add is called on its
     * getters and on each item's, so none of them may return null. The liquid value is recomputed
     * from the running totals rather than summed from the items: principal 100, juros 10, multa 5,
     * correção 2 and desconto 7 give 100+10+5+2−7 = 110. When tributo is present it is stamped
     * onto the accumulator. An empty list returns the untouched new DTO.
     */
    private ArrecadacaoPorTributoValoresDTO reduceValorArrecadacao(Optional<String> tributo, List<ArrecadacaoPorTributoValoresDTO> valores) {
        return valores.stream().reduce(new ArrecadacaoPorTributoValoresDTO(), (acc, item) -> {
            tributo.ifPresent(acc::setTributo);
            acc.setValorPrincipal(acc.getValorPrincipal().add(item.getValorPrincipal()));
            acc.setValorJuros(acc.getValorJuros().add(item.getValorJuros()));
            acc.setValorMulta(acc.getValorMulta().add(item.getValorMulta()));
            acc.setValorCorrecao(acc.getValorCorrecao().add(item.getValorCorrecao()));
            acc.setValorDesconto(acc.getValorDesconto().add(item.getValorDesconto()));
            acc.setValorLiquido(acc.getValorPrincipal()
                    .add(acc.getValorJuros())
                    .add(acc.getValorMulta())
                    .add(acc.getValorCorrecao())
                    .subtract(acc.getValorDesconto()));
            return acc;
        });
    }
}
