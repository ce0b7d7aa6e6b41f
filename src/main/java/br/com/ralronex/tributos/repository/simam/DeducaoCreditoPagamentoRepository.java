/*
 * Gives CRUD access to DeducaoPagamento rows by their composite DeducaoPagamentoId, with no
 * queries of its own.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamento;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamentoId;

public interface DeducaoCreditoPagamentoRepository extends CrudRepository<DeducaoPagamento, DeducaoPagamentoId> {
}
