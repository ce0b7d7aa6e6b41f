/*
 * Generic CRUD for ArrecadacaoCreditoPagamento records, keyed by the composite
 * ArrecadacaoCreditoPagamentoId rather than a single number.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoPagamento;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoPagamentoId;

public interface ArrecadacaoCreditoPagamentoRepository extends CrudRepository<ArrecadacaoCreditoPagamento, ArrecadacaoCreditoPagamentoId> {
}
