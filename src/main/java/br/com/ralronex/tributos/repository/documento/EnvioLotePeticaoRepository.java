/*
 * Repository of EnvioLotePeticao with only the inherited CRUD operations.
 */
package br.com.ralronex.tributos.repository.documento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.EnvioLotePeticao;

public interface EnvioLotePeticaoRepository extends CrudRepository<EnvioLotePeticao, Long> {
}
