/*
 * CRUD over Carne keyed by the composite CarneId.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Carne;
import br.com.ralronex.tributos.domain.CarneId;

public interface CarneRepository extends CrudRepository<Carne, CarneId> {
}
