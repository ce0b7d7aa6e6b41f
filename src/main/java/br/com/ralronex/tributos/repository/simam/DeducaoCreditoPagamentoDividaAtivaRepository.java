/*
 * Gives CRUD access to DeducaoPagamentoDividaAtiva rows keyed by the composite
 * DeducaoPagamentoDividaAtivaId, and adds nothing to the inherited CrudRepository operations.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamentoDividaAtivaId;

public interface DeducaoCreditoPagamentoDividaAtivaRepository extends CrudRepository<DeducaoPagamentoDividaAtiva, DeducaoPagamentoDividaAtivaId> {
}
