/*
 * Gives CRUD access to EstornoDeducaoPagamentoDividaAtiva rows keyed by the composite
 * EstornoDeducaoPagamentoDividaAtivaId, with no queries of its own.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoPagamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoPagamentoDividaAtivaId;

public interface EstornoDeducaoCreditoPagamentoDividaAtivaRepository extends CrudRepository<EstornoDeducaoPagamentoDividaAtiva, EstornoDeducaoPagamentoDividaAtivaId> {
}
