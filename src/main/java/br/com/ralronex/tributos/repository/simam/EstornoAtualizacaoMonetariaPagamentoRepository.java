/*
 * Gives CRUD access to EstornoAtualizacaoMonetariaPagamento rows keyed by the composite
 * EstornoAtualizacaoMonetariaPagamentoId, and adds no queries.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaPagamento;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaPagamentoId;

public interface EstornoAtualizacaoMonetariaPagamentoRepository extends CrudRepository<EstornoAtualizacaoMonetariaPagamento, EstornoAtualizacaoMonetariaPagamentoId> {
}
