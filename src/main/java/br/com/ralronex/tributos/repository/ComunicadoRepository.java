/*
 * Repository for Comunicado, keyed by ComunicadoId, with native SQL that reads or changes
 * tribcomunicado and its cadastros by the (entidade, exercicio, idcomunicado) key. The two
 * @Modifying updates write straight to the table. Like any JPA bulk update, they must run inside a
 * transaction. They do not change a Comunicado already loaded in the persistence context, so
 * reload it after calling them.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Comunicado;
import br.com.ralronex.tributos.domain.ComunicadoId;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ComunicadoRepository extends CrudRepository<Comunicado, ComunicadoId> {

    /**
     * A true validados writes 'S'; false writes 'N', and so does null, because a CASE whose
     * condition is null falls through to else. A key that matches no row updates nothing and
     * raises no error.
     */
    @Modifying
    @Query(value = "update tribcomunicado set enderecosvalidados = case when :validados then 'S' else 'N' end "
            + "where entidade = :entidade and exercicio = :exercicio and idcomunicado = :idComunicado", nativeQuery = true)
    void setValidacaoComunicado(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio, @Param("idComunicado") Long idComunicado,
                                @Param("validados") Boolean validados);

    /**
     * True when every cadastro of the comunicado that is not cancelled has its address validated.
     */
    @Query(value = "select not exists (select 1 from tribcomunicadocadastro where entidade = :entidade and exercicio = :exercicio "
            + "and idcomunicado = :idComunicado and situacao is distinct from 'ENDERECO_VALIDADO' and situacao is distinct from 'CANCELADO')",
            nativeQuery = true)
    Boolean areAllNotificacoesValidadas(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio,
                                        @Param("idComunicado") Long idComunicado);

    /**
     * Overwrites situacao whatever its current value is, and only on the tribcomunicado row, not
     * on its cadastros.
     */
    @Modifying
    @Query(value = "update tribcomunicado set situacao = 'CANCELADO' where entidade = :entidade and exercicio = :exercicio "
            + "and idcomunicado = :idComunicado", nativeQuery = true)
    void updateComunicadoSituacaoCancelado(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio,
                                           @Param("idComunicado") Long idComunicado);
}
