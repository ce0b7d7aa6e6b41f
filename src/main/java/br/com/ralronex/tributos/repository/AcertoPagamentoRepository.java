/*
 * Plain CRUD repository for AcertoPagamento keyed by Long, with no queries of its own.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.AcertoPagamento;

public interface AcertoPagamentoRepository extends CrudRepository<AcertoPagamento, Long> {
}
