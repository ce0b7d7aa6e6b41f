/*
 * Repository of Usuario, keyed by a String id, with only the inherited CRUD operations.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Usuario;

public interface UsuarioRepository extends CrudRepository<Usuario, String> {
}
