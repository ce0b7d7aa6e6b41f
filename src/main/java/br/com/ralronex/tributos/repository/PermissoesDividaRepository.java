/*
 * Repository of the per-user debt permissions (DividaUsuario), keyed by a composite id of
 * entidade, exercicio, divida and usuario. It can list a user's permissions in one entidade and
 * exercicio as DTOs, list all of a user's permissions as entities, or fetch the one row for a
 * given debt.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DividaUsuario;
import br.com.ralronex.tributos.domain.DividaUsuarioId;
import br.com.ralronex.tributos.dto.DividaUsuarioDTO;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface PermissoesDividaRepository extends CrudRepository<DividaUsuario, DividaUsuarioId> {

    /**
     * Constructor expression: every row is built straight into a DividaUsuarioDTO carrying the
     * four key parts and the inserir and cancelar flags, sorted by divida. No managed entity is
     * loaded.
     */
    @Query("select new br.com.ralronex.tributos.dto.DividaUsuarioDTO(d.id.entidade, d.id.exercicio, d.id.divida, d.id.usuario, "
            + "d.inserir, d.cancelar) from DividaUsuario d where d.id.entidade = :entidade and d.id.exercicio = :exercicio "
            + "and d.id.usuario = :usuario order by d.id.divida")
    List<DividaUsuarioDTO> findByEntidadeAndExercicioAndUsuario(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio,
                                                                @Param("usuario") String usuario);

    /**
     * Derived query through the embedded id's usuario property, with no entidade or exercicio
     * filter, so it returns the user's rows across every one of them.
     */
    List<DividaUsuario> findByIdUsuario(String usuario);

    /**
     * Matches all four key parts, so at most one row is found; empty when the user has no
     * permission on that debt.
     */
    @Query("select d from DividaUsuario d where d.id.entidade = :entidade and d.id.exercicio = :exercicio "
            + "and d.id.divida = :divida and d.id.usuario = :usuario")
    Optional<DividaUsuario> findDividaPermissaoByDividaAndUsuario(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio,
                                                                 @Param("divida") Long divida, @Param("usuario") String usuario);
}
