/*
 * Gives CRUD access to DeducaoCreditoCreditoDividaAtiva rows keyed by the composite
 * DeducaoCreditoCreditoDividaAtivaId, and declares no queries beyond what CrudRepository supplies.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.DeducaoCreditoCreditoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoCreditoCreditoDividaAtivaId;

public interface DeducaoCreditoCreditoDividaAtivaRepository extends CrudRepository<DeducaoCreditoCreditoDividaAtiva, DeducaoCreditoCreditoDividaAtivaId> {
}
