/*
 * One repository combining CRUD over BatchJobExecution with the JDBC queries of
 * BatchCustomRepository.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;

public interface BatchRepository extends CrudRepository<BatchJobExecution, Long>, BatchCustomRepository {
}
