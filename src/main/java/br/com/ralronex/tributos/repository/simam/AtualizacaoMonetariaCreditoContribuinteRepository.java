/*
 * Generic CRUD for AtualizacaoMonetariaCreditoContribuinte records, keyed by the composite
 * AtualizacaoMonetariaCreditoContribuinteId class.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoContribuinte;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoContribuinteId;

public interface AtualizacaoMonetariaCreditoContribuinteRepository extends CrudRepository<AtualizacaoMonetariaCreditoContribuinte, AtualizacaoMonetariaCreditoContribuinteId> {
}
