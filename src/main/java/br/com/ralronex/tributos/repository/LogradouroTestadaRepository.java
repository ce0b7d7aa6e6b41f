/*
 * Data access for logradouro testadas, with a conflict check over quadra, face and logradouro, and
 * a read of one testada's dynamic-field answers.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.LogradouroTestada;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaLogradouro;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Despite its name, existsLogradouroTestadaComConflito returns the conflicting testadas
 * themselves, so callers test whether the list is empty.
 */
public interface LogradouroTestadaRepository extends CrudRepository<LogradouroTestada, Long> {

    /**
     * Other testadas (id differs, or any when id is null) on the same quadra, face and logradouro.
     */
    @Query("select t from LogradouroTestada t where t.setorQuadra.id = :idSetorQuadra and t.faceQuadra = :faceQuadra"
            + " and t.logradouro.id = :idLogradouro and (:id is null or t.id <> :id)")
    List<LogradouroTestada> existsLogradouroTestadaComConflito(@Param("id") Long id,
            @Param("idSetorQuadra") Long idSetorQuadra, @Param("faceQuadra") String faceQuadra,
            @Param("idLogradouro") Long idLogradouro);

    /**
     * Answers are reached through the testada's respostasLogradouro collection. An unknown id and
     * a testada with no answers both give an empty list.
     */
    @Query("select r from LogradouroTestada t join t.respostasLogradouro r where t.id = :id")
    List<RespostaLogradouro> findRespostasLogradouro(@Param("id") Long id);
}
