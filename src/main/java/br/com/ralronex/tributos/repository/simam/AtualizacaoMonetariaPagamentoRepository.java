/*
 * Generic CRUD for AtualizacaoMonetariaPagamento records, keyed by the composite
 * AtualizacaoMonetariaPagamentoId class.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaPagamento;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaPagamentoId;

public interface AtualizacaoMonetariaPagamentoRepository extends CrudRepository<AtualizacaoMonetariaPagamento, AtualizacaoMonetariaPagamentoId> {
}
