/*
 * Reads and updates the cadastros of a comunicado, keyed by entidade, exercício, comunicado id and
 * sequência. The JPQL read lists the sequences that are not cancelled through the composite id
 * path, while the two native updates write the situação and its description straight to the table,
 * either for one sequence or for every cadastro of the comunicado.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ComunicadoCadastro;
import br.com.ralronex.tributos.domain.ComunicadoCadastroId;
import br.com.ralronex.tributos.dto.SituacaoComunicadoCadastro;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ComunicadoCadastroRepository extends CrudRepository<ComunicadoCadastro, ComunicadoCadastroId> {

    /**
     * The sequences of the comunicado's cadastros that are not cancelled.
     */
    @Query("select cc.id.sequencia from ComunicadoCadastro cc where cc.id.comunicado.id.entidade = :entidade "
            + "and cc.id.comunicado.id.exercicio = :exercicio and cc.id.comunicado.id.idComunicado = :idComunicado "
            + "and (cc.situacao is null or cc.situacao <> :cancelado) order by cc.id.sequencia")
    List<Long> findSequencias(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio, @Param("idComunicado") Long idComunicado,
                              @Param("cancelado") SituacaoComunicadoCadastro cancelado);

    @Modifying
    @Query(value = "update tribcomunicadocadastro set situacao = :#{#situacao.value}, descricaosituacao = :descricao "
            + "where entidade = :entidade and exercicio = :exercicio and idcomunicado = :idComunicado and sequencia = :sequencia", nativeQuery = true)
    void updateSituacaoNotificacao(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio, @Param("idComunicado") Long idComunicado,
                                   @Param("sequencia") Long sequencia, @Param("situacao") SituacaoComunicadoCadastro situacao,
                                   @Param("descricao") String descricao);

    /**
     * Same update with no sequence filter, so it overwrites every cadastro of the comunicado,
     * cancelled ones included.
     */
    @Modifying
    @Query(value = "update tribcomunicadocadastro set situacao = :#{#situacao.value}, descricaosituacao = :descricao "
            + "where entidade = :entidade and exercicio = :exercicio and idcomunicado = :idComunicado", nativeQuery = true)
    void updateComunicadoCadastrosSituacao(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio,
                                           @Param("idComunicado") Long idComunicado, @Param("situacao") SituacaoComunicadoCadastro situacao,
                                           @Param("descricao") String descricao);
}
