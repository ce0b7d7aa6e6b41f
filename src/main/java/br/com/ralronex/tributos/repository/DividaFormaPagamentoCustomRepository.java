/*
 * Declares a query that the repository DividaFormaPagamentoRepository takes on by extending this
 * interface. DividaFormaPagamentoCustomRepositoryImpl implements it with native SQL.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.dto.DividaFormaPagamentoConvenioDTO;

import java.util.List;

/**
 * Spring Data finds the implementation by this interface's name plus the Impl suffix, so renaming
 * either side breaks the link.
 */
public interface DividaFormaPagamentoCustomRepository {

    /**
     * One row per debit: its dívida, and the forma de pagamento and convênio configured for that
     * dívida in the exercício (null when missing).
     */
    List<DividaFormaPagamentoConvenioDTO> findDividaFormaPagamentoByIdDebitoAndFormaPagamentoAndExercicio(List<Long> debitos,
                                                                                                         Long formaPagamento,
                                                                                                         Long exercicio);
}
