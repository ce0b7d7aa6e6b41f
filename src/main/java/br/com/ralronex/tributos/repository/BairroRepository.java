/*
 * Looks up neighbourhoods, accepting one only when it belongs to the city of the principal
 * entidade.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Bairro;

import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface BairroRepository extends CrudRepository<Bairro, Long> {

    /**
     * Empty when the bairro does not exist or lies in a city other than that of the entidade with
     * principal true.
     */
    @Query("select b from Bairro b, Entidade e where b.id = :bairro and e.principal = true and b.cidade = e.cidade")
    Optional<Bairro> findByBairroAndCidadeEntidadePrincipal(@Param("bairro") Long bairro);
}
