/*
 * CRUD access to Cartorio keyed by Long.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Cartorio;

public interface CartorioRepository extends CrudRepository<Cartorio, Long> {
}
