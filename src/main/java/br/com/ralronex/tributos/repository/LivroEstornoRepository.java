/*
 * Plain data access for LivroEstorno rows keyed by Long, with no custom queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.LivroEstorno;

public interface LivroEstornoRepository extends CrudRepository<LivroEstorno, Long> {
}
