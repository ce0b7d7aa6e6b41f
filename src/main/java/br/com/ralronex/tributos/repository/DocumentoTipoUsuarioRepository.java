/*
 * Reads the permissions of users on document types, per entidade, as entities or as DTOs with the
 * type description.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DocumentoTipoUsuario;
import br.com.ralronex.tributos.domain.DocumentoTipoUsuarioId;
import br.com.ralronex.tributos.dto.DocumentoTipoUsuarioDTO;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * The composite id holds entidade, tipo de documento and usuário.
 */
public interface DocumentoTipoUsuarioRepository extends CrudRepository<DocumentoTipoUsuario, DocumentoTipoUsuarioId> {

    /**
     * Returns an empty Optional when the user has no permission row for that type.
     */
    Optional<DocumentoTipoUsuario> findByIdEntidadeAndIdTipoDocumentoAndIdUsuario(Long entidade, Long tipoDocumento, String usuario);

    /**
     * Matches across every entidade.
     */
    List<DocumentoTipoUsuario> findByIdUsuario(String usuario);

    /**
     * The inner join to the type drops permissions whose type is missing. Rows come in type order
     * and carry the alterar, inserir, cancelar and imprimir flags.
     */
    @Query("select new br.com.ralronex.tributos.dto.DocumentoTipoUsuarioDTO(d.id.entidade, d.id.tipoDocumento, t.descricao, "
            + "d.id.usuario, d.alterar, d.inserir, d.cancelar, d.imprimir) from DocumentoTipoUsuario d join d.documentoTipo t "
            + "where d.id.entidade = :entidade and d.id.usuario = :usuario order by d.id.tipoDocumento")
    List<DocumentoTipoUsuarioDTO> getAllByEntidadeAndUsuario(@Param("entidade") Long entidade, @Param("usuario") String usuario);
}
