/*
 * Repository for ConsultaDebito that also offers the grouped item page and summary of
 * ConsultaDebitoCustomRepository.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ConsultaDebito;

public interface ConsultaDebitoRepository extends CrudRepository<ConsultaDebito, Long>, ConsultaDebitoCustomRepository {
}
