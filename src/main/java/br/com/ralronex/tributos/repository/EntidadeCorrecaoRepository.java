/*
 * Reads the correção settings of an entidade by exercício, dívida or principal flag, and reports
 * their highest sequence and exercício.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.EntidadeCorrecao;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoId;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * The composite id holds entidade, exercício and sequencia.
 */
public interface EntidadeCorrecaoRepository extends CrudRepository<EntidadeCorrecao, EntidadeCorrecaoId> {

    /**
     * Empty when the exercício has no setting.
     */
    List<EntidadeCorrecao> findByIdEntidadeAndIdExercicio(Long entidade, Long exercicio);

    /**
     * Covers every exercício of the entidade.
     */
    List<EntidadeCorrecao> findByIdEntidade(Long entidade);

    /**
     * Returns the highest sequence in use, or 0 when there is none. Unlike DocumentoRepository's
     * query, it does not add 1.
     */
    @Query("select coalesce(max(e.id.sequencia), 0) from EntidadeCorrecao e where e.id.entidade = :entidade and e.id.exercicio = :exercicio")
    Long lastSequence(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio);

    /**
     * distinct removes the repeats that the join to several matching dívida links would produce.
     */
    @Query("select distinct e from EntidadeCorrecao e join e.entidadeCorrecaoDivida d where e.id.entidade = :entidade "
            + "and e.id.exercicio = :exercicio and d.id.divida = :divida")
    List<EntidadeCorrecao> findByIdEntidadeAndIdExercicioAndIdDivida(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio,
                                                                     @Param("divida") Long divida);

    /**
     * Compares principal by value, so FALSE lists the non-principal settings.
     */
    @Query("select e from EntidadeCorrecao e where e.id.entidade = :entidade and e.id.exercicio = :exercicio and e.principal = :principal")
    List<EntidadeCorrecao> findByIdEntidadeAndIdExercicioAndPrincipal(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio,
                                                                      @Param("principal") Boolean principal);

    /**
     * Empty when no setting is principal. If several are, the first row returned is taken, in no
     * declared order.
     */
    default Optional<EntidadeCorrecao> findByIdEntidadeAndIdExercicioAndPrincipalIsTrue(Long entidade, Long exercicio) {
        return findByIdEntidadeAndIdExercicioAndPrincipal(entidade, exercicio, Boolean.TRUE).stream().findFirst();
    }

    /**
     * Spans every entidade and returns null when the table is empty.
     */
    @Query("select max(e.id.exercicio) from EntidadeCorrecao e")
    Long findMaxExercicio();
}
