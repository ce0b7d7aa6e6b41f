/*
 * Gives CRUD access to EstornoArrecadacaoCreditoPagamento rows keyed by the composite
 * EstornoArrecadacaoCreditoPagamentoId, with no further queries.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCreditoPagamento;
import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCreditoPagamentoId;

public interface EstornoArrecadacaoCreditoPagamentoRepository extends CrudRepository<EstornoArrecadacaoCreditoPagamento, EstornoArrecadacaoCreditoPagamentoId> {
}
