/*
 * Gives CRUD access to EstornoAtualizacaoMonetariaPagamentoDA rows keyed by the composite
 * EstornoAtualizacaoMonetariaPagamentoDAId, with no queries of its own.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaPagamentoDA;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaPagamentoDAId;

public interface EstornoAtualizacaoMonetariaPagamentoDARepository extends CrudRepository<EstornoAtualizacaoMonetariaPagamentoDA, EstornoAtualizacaoMonetariaPagamentoDAId> {
}
