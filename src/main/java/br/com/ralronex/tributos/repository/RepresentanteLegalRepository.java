/*
 * Repository of RepresentanteLegal with only the inherited CRUD operations.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.mobiliario.RepresentanteLegal;

public interface RepresentanteLegalRepository extends CrudRepository<RepresentanteLegal, Long> {
}
