/*
 * Generic CRUD access to LoteCda lots by Long id, together with the queries of
 * LoteCdaCustomRepository.
 */
package br.com.ralronex.tributos.repository.documento.cda;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.documento.cda.LoteCda;

public interface LoteCdaRepository extends CrudRepository<LoteCda, Long>, LoteCdaCustomRepository {
}
