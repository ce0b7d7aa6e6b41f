/*
 * Data access for logradouros, with a lookup limited to the city of the principal entidade.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Logradouro;

import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface LogradouroRepository extends CrudRepository<Logradouro, Long> {

    /**
     * Empty when the logradouro lies in another city or when no entidade is principal.
     */
    @Query("select l from Logradouro l, Entidade e where l.id = :logradouro and e.principal = true and l.cidade = e.cidade")
    Optional<Logradouro> findByLogradouroAndCidadeEntidadePrincipal(@Param("logradouro") Long logradouro);
}
