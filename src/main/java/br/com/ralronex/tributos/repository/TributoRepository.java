/*
 * Repository of Tributo, resolved by entidade, exercicio and tributo code; null when absent.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Tributo;

public interface TributoRepository extends CrudRepository<Tributo, Long> {

    Tributo findByEntidadeAndExercicioAndTributo(Long entidade, Long exercicio, String tributo);
}
