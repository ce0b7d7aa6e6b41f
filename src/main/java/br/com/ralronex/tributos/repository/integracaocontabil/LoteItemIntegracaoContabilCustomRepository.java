/*
 * Declares the JDBC-backed reads that feed accounting-integration lot items: the payment items of
 * one lot, the payment reversals and rehabilitations of one day, the credit reversals of one day,
 * and the summed items of one lot.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.tributos.dto.integracaocontabil.LoteItemIntegracaoContabilAgrupadoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.LoteItemPagamentoIntegracaoContabilDTO;

import java.time.LocalDate;
import java.util.List;

public interface LoteItemIntegracaoContabilCustomRepository {

    List<LoteItemPagamentoIntegracaoContabilDTO> findItensLotePagamento(Long entidade, Long exercicio, Long lote);

    List<LoteItemPagamentoIntegracaoContabilDTO> findItensEstornoPagamento(LocalDate dataEstorno);

    List<LoteItemPagamentoIntegracaoContabilDTO> findItensReabilitacaoPagamento(LocalDate dataReabilitacao);

    List<LoteItemPagamentoIntegracaoContabilDTO> findItensEstornoCredito(LocalDate dataEstorno);

    /**
     * Unlike the other reads, this returns grouped totals of an existing lot rather than payment
     * items to be placed into lots.
     */
    List<LoteItemIntegracaoContabilAgrupadoDTO> findItensAgrupados(Long idLote);
}
