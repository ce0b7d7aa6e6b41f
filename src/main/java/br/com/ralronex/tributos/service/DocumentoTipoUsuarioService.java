/*
 * Manages per-user permission records for document types, each keyed by entidade, document type
 * and user and holding the alterar, inserir, cancelar and imprimir flags. create and
 * getAllByUsuario take the entidade from ContextService's principal entidade, while delete
 * receives it from the caller and copy works on every entidade the user has records in. The four
 * toggle methods go through create, so toggling a flag on a missing record first builds and saves
 * that record. An unknown user or document type raises an HTTP 404 before anything is written.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.DocumentoTipo;
import br.com.ralronex.tributos.domain.DocumentoTipoUsuario;
import br.com.ralronex.tributos.domain.DocumentoTipoUsuarioId;
import br.com.ralronex.tributos.domain.Usuario;
import br.com.ralronex.tributos.dto.DocumentoTipoUsuarioDTO;
import br.com.ralronex.tributos.repository.DocumentoTipoRepository;
import br.com.ralronex.tributos.repository.DocumentoTipoUsuarioRepository;
import br.com.ralronex.tributos.repository.UsuarioRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
public class DocumentoTipoUsuarioService {

    private final DocumentoTipoUsuarioRepository documentoTipoUsuarioRepository;
    private final DocumentoTipoRepository documentoTipoRepository;
    private final UsuarioRepository usuarioRepository;
    private final ContextService contextService;

    public DocumentoTipoUsuarioService(DocumentoTipoUsuarioRepository documentoTipoUsuarioRepository,
                                       DocumentoTipoRepository documentoTipoRepository,
                                       UsuarioRepository usuarioRepository,
                                       ContextService contextService) {
        this.documentoTipoUsuarioRepository = documentoTipoUsuarioRepository;
        this.documentoTipoRepository = documentoTipoRepository;
        this.usuarioRepository = usuarioRepository;
        this.contextService = contextService;
    }

    /**
     * The whole composite key comes from the caller, so a record of any entidade can be removed,
     * unlike create, which is tied to the principal entidade.
     */
    public void delete(Long entidade, Long tipoDocumento, String usuario) {
        documentoTipoUsuarioRepository.deleteById(DocumentoTipoUsuarioId.of(entidade, tipoDocumento, usuario));
    }

    /**
     * Acts as get-or-create: when a record already exists for the principal entidade, type and
     * user, it is returned as is. Only when no record exists are the document type and user
     * loaded, so a NOT_FOUND for either is raised only when a new record must be built. The new
     * record is saved here without any of its flags being set.
     */
    public DocumentoTipoUsuario create(Long tipoDocumento, String usuario) {
        Long entidade = contextService.getEntidadePrincipal();
        return documentoTipoUsuarioRepository.findByIdEntidadeAndIdTipoDocumentoAndIdUsuario(entidade, tipoDocumento, usuario)
                .orElseGet(() -> {
                    DocumentoTipoUsuario documentoTipoUsuario = new DocumentoTipoUsuario();
                    documentoTipoUsuario.setId(DocumentoTipoUsuarioId.of(entidade, tipoDocumento, usuario));
                    documentoTipoUsuario.setDocumentoTipo(findDocumentoTipo(tipoDocumento));
                    documentoTipoUsuario.setUsuario(findUsuario(usuario));
                    return documentoTipoUsuarioRepository.save(documentoTipoUsuario);
                });
    }

    /**
     * Filters by user only, with no entidade condition, which is what lets copy and
     * deleteAllByUsuario act across every entidade.
     */
    private List<DocumentoTipoUsuario> findByUsuarioId(String usuario) {
        return documentoTipoUsuarioRepository.findByIdUsuario(usuario);
    }

    /**
     * Shared by create, copy and deleteAllByUsuario; an unknown id becomes a 404 whose message
     * carries the id.
     */
    private Usuario findUsuario(String usuario) {
        return usuarioRepository.findById(usuario)
                .orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND, String.format("Não foi encontrado o usuário %s", usuario)));
    }

    /**
     * Reached only from create when a new record is needed; an unknown id becomes a 404 naming it.
     */
    private DocumentoTipo findDocumentoTipo(Long tipoDocumento) {
        return documentoTipoRepository.findById(tipoDocumento)
                .orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND, String.format("Não foi encontrado Tipo Documento com id %d", tipoDocumento)));
    }

    /**
     * Unlike findByUsuarioId, this is scoped to the principal entidade and returns DTOs straight
     * from a repository query instead of entities.
     */
    public List<DocumentoTipoUsuarioDTO> getAllByUsuario(String usuario) {
        return this.documentoTipoUsuarioRepository
                .getAllByEntidadeAndUsuario(this.contextService.getEntidadePrincipal(), usuario);
    }

    /**
     * Replaces all of the receiving user's permissions with copies of the source user's. This
     * covers every entidade, not only the principal one. Both users are checked first, so an
     * unknown user raises NOT_FOUND before anything is deleted; a user copied onto itself is left
     * as it is.
     */
    public List<DocumentoTipoUsuario> copy(String usuarioASerCopiado, String usuarioAReceber) {
        Usuario usuarioOrigem = findUsuario(usuarioASerCopiado);
        Usuario usuario = findUsuario(usuarioAReceber);
        // Copied onto itself the user keeps its permissions: deleting them first would leave
        // nothing to copy.
        if (usuarioOrigem.getId().equals(usuario.getId())) {
            return findByUsuarioId(usuario.getId());
        }

        // Como é uma cópia, antes de copiar apaga as configurações do usuário de destino
        deleteAllByUsuario(usuarioAReceber);

        // The source list is read after the receiver's records are deleted; the ids differ at this
        // point, so the deletion cannot remove any source record.
        List<DocumentoTipoUsuario> permissoesCopiadas = findByUsuarioId(usuarioOrigem.getId());
        List<DocumentoTipoUsuario> novasPermissoesUsuarioAReceber = permissoesCopiadas.stream().map(permissao -> {
            DocumentoTipoUsuario documentoTipoUsuario = new DocumentoTipoUsuario();
            // The source record's entidade and type are kept and only the user is swapped; for
            // example, the source record (1, 5, A) becomes (1, 5, B) for receiving user B.
            documentoTipoUsuario.setId(DocumentoTipoUsuarioId.of(permissao.getId().getEntidade(), permissao.getId().getTipoDocumento(), usuario.getId()));
            // The source's DocumentoTipo is reused rather than reloaded, so no NOT_FOUND check on
            // the type happens during a copy.
            documentoTipoUsuario.setDocumentoTipo(permissao.getDocumentoTipo());
            documentoTipoUsuario.setUsuario(usuario);
            documentoTipoUsuario.setAlterar(permissao.getAlterar());
            documentoTipoUsuario.setInserir(permissao.getInserir());
            documentoTipoUsuario.setCancelar(permissao.getCancelar());
            documentoTipoUsuario.setImprimir(permissao.getImprimir());
            return documentoTipoUsuario;
        }).collect(Collectors.toList());

        // All new records go out in one saveAll call; a source user with no records yields an
        // empty list and leaves the receiver with none.
        return documentoTipoUsuarioRepository.saveAll(novasPermissoesUsuarioAReceber);
    }

    /**
     * Looking the user up first means an unknown id raises NOT_FOUND instead of silently deleting
     * nothing. Records in every entidade are removed.
     */
    protected void deleteAllByUsuario(String usuario) {
        Usuario user = findUsuario(usuario);
        List<DocumentoTipoUsuario> permissoes = findByUsuarioId(user.getId());
        documentoTipoUsuarioRepository.deleteAll(permissoes);
    }

    /**
     * Gets or creates the record through create (which already saves a new one), negates the one
     * flag and saves again; the other three flags are left alone, so two calls in a row restore
     * the value.
     */
    public void toggleAlterar(String usuario, Long tipoDocumento) {
        DocumentoTipoUsuario documentoTipoUsuario = create(tipoDocumento, usuario);
        documentoTipoUsuario.setAlterar(!documentoTipoUsuario.getAlterar());
        documentoTipoUsuarioRepository.save(documentoTipoUsuario);
    }

    /**
     * Same flow as toggleAlterar, applied to the inserir flag.
     */
    public void toggleInserir(String usuario, Long tipoDocumento) {
        DocumentoTipoUsuario documentoTipoUsuario = create(tipoDocumento, usuario);
        documentoTipoUsuario.setInserir(!documentoTipoUsuario.getInserir());
        documentoTipoUsuarioRepository.save(documentoTipoUsuario);
    }

    /**
     * Same flow as toggleAlterar, applied to the cancelar flag.
     */
    public void toggleCancelar(String usuario, Long tipoDocumento) {
        DocumentoTipoUsuario documentoTipoUsuario = create(tipoDocumento, usuario);
        documentoTipoUsuario.setCancelar(!documentoTipoUsuario.getCancelar());
        documentoTipoUsuarioRepository.save(documentoTipoUsuario);
    }

    /**
     * Same flow as toggleAlterar, applied to the imprimir flag.
     */
    public void toggleImprimir(String usuario, Long tipoDocumento) {
        DocumentoTipoUsuario documentoTipoUsuario = create(tipoDocumento, usuario);
        documentoTipoUsuario.setImprimir(!documentoTipoUsuario.getImprimir());
        documentoTipoUsuarioRepository.save(documentoTipoUsuario);
    }
}
