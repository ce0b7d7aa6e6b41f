/*
 * Accesses Divida records.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Divida;

import java.util.Optional;

/**
 * Ids are Long.
 */
public interface DividaRepository extends CrudRepository<Divida, Long> {

    /**
     * Returns an empty Optional when no dívida matches.
     */
    Optional<Divida> findByEntidadeAndExercicioAndDivida(Long entidade, Long exercicio, Long divida);
}
