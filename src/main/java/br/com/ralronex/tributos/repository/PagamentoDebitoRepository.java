/*
 * Plain data access for PagamentoDebito rows, keyed by the composite PagamentoDebitoId, with no
 * custom queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.PagamentoDebitoId;

public interface PagamentoDebitoRepository extends CrudRepository<PagamentoDebito, PagamentoDebitoId> {
}
