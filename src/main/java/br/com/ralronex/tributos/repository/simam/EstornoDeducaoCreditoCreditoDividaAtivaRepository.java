/*
 * Gives CRUD access to EstornoDeducaoCreditoCreditoDividaAtiva rows keyed by the composite
 * EstornoDeducaoCreditoCreditoDividaAtivaId, and adds no queries.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCreditoCreditoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCreditoCreditoDividaAtivaId;

public interface EstornoDeducaoCreditoCreditoDividaAtivaRepository extends CrudRepository<EstornoDeducaoCreditoCreditoDividaAtiva, EstornoDeducaoCreditoCreditoDividaAtivaId> {
}
