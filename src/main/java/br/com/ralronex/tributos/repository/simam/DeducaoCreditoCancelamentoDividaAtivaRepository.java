/*
 * Generic CRUD for DeducaoCancelamentoDividaAtiva records, keyed by the composite
 * DeducaoCancelamentoDividaAtivaId class.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.DeducaoCancelamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoCancelamentoDividaAtivaId;

public interface DeducaoCreditoCancelamentoDividaAtivaRepository extends CrudRepository<DeducaoCancelamentoDividaAtiva, DeducaoCancelamentoDividaAtivaId> {
}
