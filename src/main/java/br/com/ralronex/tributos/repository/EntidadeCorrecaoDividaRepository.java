/*
 * Reads the links between correção settings and dívidas.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoDivida;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoDividaId;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * A null sequencia makes the test true, so every link of the listed dívidas is returned. With
 * sequencia 3, links to settings 1 and 2 remain and links to 3 are left out.
 */
public interface EntidadeCorrecaoDividaRepository extends CrudRepository<EntidadeCorrecaoDivida, EntidadeCorrecaoDividaId> {

    /**
     * Links of the dívidas to correção settings other than the given one.
     */
    @Query("select d from EntidadeCorrecaoDivida d where d.id.entidade = :entidade and d.id.exercicio = :exercicio "
            + "and d.id.divida in :dividas and (:sequencia is null or d.id.sequencia <> :sequencia)")
    List<EntidadeCorrecaoDivida> findByIdEntidadeAndIdExercicioAndIdsDividaAndNotSequencia(@Param("entidade") Long entidade,
                                                                                          @Param("exercicio") Long exercicio,
                                                                                          @Param("dividas") List<Long> dividas,
                                                                                          @Param("sequencia") Long sequencia);
}
