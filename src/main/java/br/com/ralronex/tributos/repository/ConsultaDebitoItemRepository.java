/*
 * Repository for ConsultaDebitoItem rows by Long id, with no queries of its own.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ConsultaDebitoItem;

public interface ConsultaDebitoItemRepository extends CrudRepository<ConsultaDebitoItem, Long> {
}
