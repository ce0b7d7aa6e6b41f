/*
 * Gives CRUD access to EstornoDeducaoCancelamentoDividaAtiva rows keyed by the composite
 * EstornoDeducaoCancelamentoDividaAtivaId, with no queries of its own.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCancelamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCancelamentoDividaAtivaId;

public interface EstornoDeducaoCreditoCancelamentoDividaAtivaRepository extends CrudRepository<EstornoDeducaoCancelamentoDividaAtiva, EstornoDeducaoCancelamentoDividaAtivaId> {
}
