/*
 * Generic CRUD for AtualizacaoMonetariaCreditoCreditoDA records, keyed by the composite
 * AtualizacaoMonetariaCreditoCreditoDAId class.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoCreditoDA;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoCreditoDAId;

public interface AtualizacaoMonetariaCreditoCreditoDARepository extends CrudRepository<AtualizacaoMonetariaCreditoCreditoDA, AtualizacaoMonetariaCreditoCreditoDAId> {
}
