/*
 * Serves accounting-integration batch items to callers. The three date-based finders and the batch
 * finder pass their arguments straight to the repository and return its payment rows unchanged.
 * findItensIntegracao instead loads the grouped rows of one batch and turns each into an
 * integration item. It stamps the caller's movement type on every item and copies deduction data
 * only when the deducted amount is positive. Generic create, read, update and delete behaviour
 * comes from CrudService, keyed by a Long id.
 */
package br.com.ralronex.tributos.service.integracaocontabil;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.integracaocontabil.LoteItemIntegracaoContabil;
import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.dto.SituacaoLegal;
import br.com.ralronex.tributos.dto.integracaocontabil.LoteItemIntegracaoContabilAgrupadoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.LoteItemIntegracaoContabilDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.LoteItemPagamentoIntegracaoContabilDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.TipoMovimento;
import br.com.ralronex.tributos.repository.integracaocontabil.LoteItemIntegracaoContabilRepository;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class LoteItemIntegracaoContabilService
        extends CrudService<LoteItemIntegracaoContabil, Long> {

    /**
     * The repository that answers every query in this service; no result is cached here, so each
     * call runs a fresh query.
     */
    private final LoteItemIntegracaoContabilRepository loteItemIntegracaoContabilRepository;

    public LoteItemIntegracaoContabilService(
            LoteItemIntegracaoContabilRepository loteItemIntegracaoContabilRepository) {
        this.loteItemIntegracaoContabilRepository = loteItemIntegracaoContabilRepository;
    }

    public List<LoteItemPagamentoIntegracaoContabilDTO> findItensLotePagamento(Long entidade,
            Long exercicio, Long lote) {
        return loteItemIntegracaoContabilRepository.findItensLotePagamento(entidade, exercicio,
                lote);
    }

    public List<LoteItemPagamentoIntegracaoContabilDTO> findItensEstornoPagamento(
            LocalDate dataEstorno) {
        return loteItemIntegracaoContabilRepository.findItensEstornoPagamento(dataEstorno);
    }

    public List<LoteItemPagamentoIntegracaoContabilDTO> findItensReabilitacaoPagamento(
            LocalDate dataReabilitacao) {
        return loteItemIntegracaoContabilRepository.findItensReabilitacaoPagamento(dataReabilitacao);
    }

    public List<LoteItemPagamentoIntegracaoContabilDTO> findItensEstornoCredito(
            LocalDate dataEstorno) {
        return loteItemIntegracaoContabilRepository.findItensEstornoCredito(dataEstorno);
    }

    /**
     * The output has one item per grouped row, in the order the repository returns them, and an
     * empty list when the batch has no grouped rows. The same tipoMovimento is applied to every
     * item.
     */
    public List<LoteItemIntegracaoContabilDTO> findItensIntegracao(Long idLote,
            TipoMovimento tipoMovimento) {
        List<LoteItemIntegracaoContabilAgrupadoDTO> itensAgrupados = loteItemIntegracaoContabilRepository
                .findItensAgrupados(idLote);
        return itensAgrupados.stream()
                .map(itemAgrupado -> buildItemIntegracao(itemAgrupado, tipoMovimento))
                .collect(Collectors.toList());
    }

    private LoteItemIntegracaoContabilDTO buildItemIntegracao(
            LoteItemIntegracaoContabilAgrupadoDTO itemAgrupado, TipoMovimento tipoMovimento) {
        LoteItemIntegracaoContabilDTO item = new LoteItemIntegracaoContabilDTO();
        item.setTributo(itemAgrupado.getTributo());
        // trim is called directly on the grouped description, so every grouped row must carry a
        // non-null description.
        item.setDescricaoTributo(itemAgrupado.getDescricaoTributo().trim());
        item.setClassificacao(ClassificacaoTributo.fromValue(itemAgrupado.getClassificacaoTributo()));
        // The legal situation arrives as a boxed number and is narrowed to int before the enum
        // lookup.
        item.setSituacaoLegal(SituacaoLegal.fromValue(itemAgrupado.getSituacaoLegal().intValue()));
        item.setTipoMovimento(tipoMovimento);
        item.setValorTributo(itemAgrupado.getValorTributo());
        // Deduction fields are filled only for a strictly positive amount; compareTo ignores
        // scale, so 0.00 leaves both fields unset, while 12.50 copies both the operation type and
        // the value.
        if (itemAgrupado.getValorDeducao().compareTo(BigDecimal.ZERO) > 0) {
            item.setTipoOperacaoDeducao(itemAgrupado.getTipoOperacaoDeducao());
            item.setValorDeducao(itemAgrupado.getValorDeducao());
        }
        return item;
    }
}
