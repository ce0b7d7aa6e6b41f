/*
 * Payment queries implemented in native SQL by PagamentoCustomRepositoryImpl. They cover filtered
 * payment listings, the payments of one debit parcela, and the debits reached by one payment. A
 * payment is identified by entidade, exercicioPagamento and pagamento.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaPagamentoDTO;
import br.com.ralronex.tributos.dto.FiltroPagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoDTO;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface PagamentoCustomRepository {

    /**
     * Returns paged DTO rows. A null filter lists every payment of the entidade.
     */
    Page<PagamentoDTO> findPagamentosDTO(Long entidade, FiltroPagamentoDTO filtro, Pageable pageable);

    List<Pagamento> findPagamentos(Long entidade, FiltroPagamentoDTO filtro);

    /**
     * Returns one row per payment that touched the given parcela of the debit.
     */
    List<DebitoParcelaPagamentoDTO> loadDebitoParcelaPagamento(Debito debito, Long parcela);

    List<DebitoIdDTO> findIdDebitoItbiListByPagamento(Long entidade, Long exercicioPagamento, Long pagamento);

    List<DebitoIdDTO> findIdDebitoQuitadoListByPagamento(Long entidade, Long exercicioPagamento, Long pagamento);

    /**
     * Returns only the ids of debits not yet constituted.
     */
    List<Long> findIdDebitoNaoConstituidoByPagamento(Long entidade, Long exercicioPagamento, Long pagamento);
}
