/*
 * Generic CRUD access to CadastroMobiliario registrations by Long id, with no queries of its own.
 */
package br.com.ralronex.tributos.repository.mobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;

public interface CadastroMobiliarioRepository extends CrudRepository<CadastroMobiliario, Long> {
}
