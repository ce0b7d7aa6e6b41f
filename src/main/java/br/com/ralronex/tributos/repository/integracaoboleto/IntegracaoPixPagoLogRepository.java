/*
 * Generic CRUD storage by Long id for IntegracaoPixPagoLog records, with no queries of its own.
 */
package br.com.ralronex.tributos.repository.integracaoboleto;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoPixPagoLog;

public interface IntegracaoPixPagoLogRepository extends CrudRepository<IntegracaoPixPagoLog, Long> {
}
