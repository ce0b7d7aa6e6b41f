/*
 * Accesses DividaFormaPagamento records and also exposes the custom query of
 * DividaFormaPagamentoCustomRepository.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DividaFormaPagamento;

/**
 * Gets findDividaFormaPagamentoByIdDebitoAndFormaPagamentoAndExercicio from
 * DividaFormaPagamentoCustomRepositoryImpl.
 */
public interface DividaFormaPagamentoRepository extends CrudRepository<DividaFormaPagamento, Long>, DividaFormaPagamentoCustomRepository {

    /**
     * Returns null when nothing matches, since the return type is not Optional.
     */
    DividaFormaPagamento findByEntidadeAndExercicioAndGuiaRecolhimentoAndFormaPagamentoId(Long entidade, Long exercicio,
                                                                                        Long guiaRecolhimento, Long formaPagamento);
}
