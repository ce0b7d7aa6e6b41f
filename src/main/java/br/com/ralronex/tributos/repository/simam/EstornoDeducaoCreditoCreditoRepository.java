/*
 * Gives CRUD access to EstornoDeducaoCreditoCredito rows keyed by the composite
 * EstornoDeducaoCreditoCreditoId, with no further queries.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCreditoCredito;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCreditoCreditoId;

public interface EstornoDeducaoCreditoCreditoRepository extends CrudRepository<EstornoDeducaoCreditoCredito, EstornoDeducaoCreditoCreditoId> {
}
