/*
 * Repository of TipoMensagem with only the inherited CRUD operations.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagem;

public interface TipoMensagemRepository extends CrudRepository<TipoMensagem, Long> {
}
