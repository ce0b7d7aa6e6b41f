/*
 * Data access for Entidade records, with a lookup of the one flagged as principal.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Entidade;

import org.springframework.data.jpa.repository.Query;

public interface EntidadeRepository extends CrudRepository<Entidade, Long> {

    /**
     * Returns one Entidade: null when none is principal, and an error when several are.
     */
    @Query("select e from Entidade e where e.principal = true")
    Entidade findByEntidadeprincipal();
}
