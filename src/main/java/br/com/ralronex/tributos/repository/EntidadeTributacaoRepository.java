/*
 * Plain data access for EntidadeTributacao rows keyed by Long, with no custom queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.EntidadeTributacao;

public interface EntidadeTributacaoRepository extends CrudRepository<EntidadeTributacao, Long> {
}
