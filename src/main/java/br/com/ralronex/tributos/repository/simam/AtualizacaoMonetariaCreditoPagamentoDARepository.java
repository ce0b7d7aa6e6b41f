/*
 * Generic CRUD for AtualizacaoMonetariaPagamentoDA records, keyed by the composite
 * AtualizacaoMonetariaPagamentoDAId class.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaPagamentoDA;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaPagamentoDAId;

public interface AtualizacaoMonetariaCreditoPagamentoDARepository extends CrudRepository<AtualizacaoMonetariaPagamentoDA, AtualizacaoMonetariaPagamentoDAId> {
}
