/*
 * Generic CRUD storage by Long id for IntegracaoBoletoPixLog records, with no queries of its own.
 */
package br.com.ralronex.tributos.repository.integracaoboleto;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;

public interface IntegracaoBoletoPixLogRepository extends CrudRepository<IntegracaoBoletoPixLog, Long> {
}
