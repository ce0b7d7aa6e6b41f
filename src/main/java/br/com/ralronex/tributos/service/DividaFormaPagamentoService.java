/*
 * Gives read access to debt payment-method records by passing queries through to the repository.
 * It adds no logic of its own.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.DividaFormaPagamento;
import br.com.ralronex.tributos.dto.DividaFormaPagamentoConvenioDTO;
import br.com.ralronex.tributos.repository.DividaFormaPagamentoRepository;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DividaFormaPagamentoService extends CrudService<DividaFormaPagamento, Long> {

    private final DividaFormaPagamentoRepository dividaFormaPagamentoRepository;

    public DividaFormaPagamentoService(DividaFormaPagamentoRepository dividaFormaPagamentoRepository) {
        this.dividaFormaPagamentoRepository = dividaFormaPagamentoRepository;
    }

    /**
     * The debt parameter is passed to the repository's guiaRecolhimento criterion, and the result
     * is returned as the repository gives it.
     */
    public DividaFormaPagamento findByEntidadeAndExercicioAndDividaAndFormaPagamentoId(Long entidade, Long exercicio, Long divida, Long formaPagamento) {
        return dividaFormaPagamentoRepository.findByEntidadeAndExercicioAndGuiaRecolhimentoAndFormaPagamentoId(entidade, exercicio, divida, formaPagamento);
    }

    /**
     * Looks up the payment-method rows for a list of debit ids, one payment method and one year,
     * and returns the repository's DTOs unchanged.
     */
    public List<DividaFormaPagamentoConvenioDTO> findDividaFormaPagamentoByIdDebitoAndFormaPagamentoAndExercicio(List<Long> debitos, Long formaPagamento, Long exercicio) {
        return dividaFormaPagamentoRepository.findDividaFormaPagamentoByIdDebitoAndFormaPagamentoAndExercicio(
            debitos, formaPagamento, exercicio);
    }
}
