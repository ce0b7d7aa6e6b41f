/*
 * Plain data access for book registers, keyed by the composite LivroRegistroId, with no custom
 * queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.LivroRegistro;
import br.com.ralronex.tributos.domain.LivroRegistroId;

public interface LivroRegistroRepository extends CrudRepository<LivroRegistro, LivroRegistroId> {
}
