/*
 * Gives CRUD access to EstornoDebitoLancamentoCredito rows keyed by the composite
 * EstornoDebitoLancamentoCreditoID, with no extra queries.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoDebitoLancamentoCredito;
import br.com.ralronex.tributos.domain.simam.EstornoDebitoLancamentoCreditoID;

public interface EstornoDebitoLancamentoCreditoRepository extends CrudRepository<EstornoDebitoLancamentoCredito, EstornoDebitoLancamentoCreditoID> {
}
