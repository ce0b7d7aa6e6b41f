/*
 * Gives CRUD access to EstornoDeducaoPagamento rows keyed by the composite
 * EstornoDeducaoPagamentoId, and adds no queries.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoPagamento;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoPagamentoId;

public interface EstornoDeducaoCreditoPagamentoRepository extends CrudRepository<EstornoDeducaoPagamento, EstornoDeducaoPagamentoId> {
}
