/*
 * Repository of Atendimento, which also takes on the native queries of
 * AtendimentoCustomRepository. It lists a user's attendances that are still open.
 */
package br.com.ralronex.tributos.repository.atendimento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.atendimento.Atendimento;

import java.util.List;
import java.util.UUID;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface AtendimentoRepository extends CrudRepository<Atendimento, Long>, AtendimentoCustomRepository {

    /**
     * An attendance counts as open while horarioFim is null. The list holds every such row for the
     * atendente UUID, not only the latest.
     */
    @Query("select a from Atendimento a where a.atendente = :usuario and a.horarioFim is null")
    List<Atendimento> findAtendimentoEmAbertoByUsuario(@Param("usuario") UUID usuario);
}
