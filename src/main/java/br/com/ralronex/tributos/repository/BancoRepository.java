/*
 * CRUD access to Banco keyed by Long, with only the inherited operations.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Banco;

public interface BancoRepository extends CrudRepository<Banco, Long> {
}
