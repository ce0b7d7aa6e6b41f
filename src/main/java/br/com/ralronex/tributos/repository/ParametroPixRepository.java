/*
 * Repository of ParametroPix that reads one entidade's PIX parameters through a JPQL query
 * returning the entity directly rather than an Optional.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ParametroPix;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ParametroPixRepository extends CrudRepository<ParametroPix, Long> {

    /**
     * The entidade's PIX parameters, or null when it has none.
     */
    @Query("select p from ParametroPix p where p.entidade = :entidade")
    ParametroPix getByEntidade(@Param("entidade") Long entidade);
}
