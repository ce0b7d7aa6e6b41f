/*
 * Repository for ContaBancaria by Long id, with no queries of its own.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ContaBancaria;

public interface ContaBancariaRepository extends CrudRepository<ContaBancaria, Long> {
}
