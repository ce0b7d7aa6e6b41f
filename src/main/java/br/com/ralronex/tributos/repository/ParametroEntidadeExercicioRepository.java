/*
 * Repository of ParametroEntidadeExercicio, the parameters recorded per entidade and exercicio,
 * looked up by module and parameter name.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;

import java.util.Optional;

public interface ParametroEntidadeExercicioRepository extends CrudRepository<ParametroEntidadeExercicio, Long> {

    /**
     * Derived query matching all four fields. When several rows match, only the first one is
     * returned; empty when none match.
     */
    Optional<ParametroEntidadeExercicio> findFirstByEntidadeAndExercicioAndModuloAndParametro(Long entidade, Long exercicio,
                                                                                              String modulo, String parametro);
}
