/*
 * Reads users by their String id through CrudService and toggles their permission flag, saving the
 * change through the inherited save.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Usuario;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Users of the legacy system, by their user code.
 */
@Service
public class UsuarioService extends CrudService<Usuario, String> {

    @Override
    public Usuario findOne(String id) {
        // A missing id raises RestException.notFound with the id in the message.
        return findById(id).orElseThrow(() -> RestException.notFound(String.format("Usuário %s não encontrado.", id)));
    }

    /**
     * Switches whether the user may use every dívida.
     */
    @Transactional
    public Usuario updatePermissaoTotalDivida(String id) {
        Usuario usuario = findOne(id);
        // A null flag counts as false, so the first switch on a user with no value sets it to
        // true.
        usuario.setPermissaoTotalDivida(!Boolean.TRUE.equals(usuario.getPermissaoTotalDivida()));
        return save(usuario, null);
    }
}
