/*
 * Gives CRUD access to LancamentoCreditoTributo rows keyed by the composite
 * LancamentoCreditoTributoId, with no queries of its own.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.LancamentoCreditoTributo;
import br.com.ralronex.tributos.domain.simam.LancamentoCreditoTributoId;

public interface LancamentoCreditoTributoRepository extends CrudRepository<LancamentoCreditoTributo, LancamentoCreditoTributoId> {
}
