/*
 * Gives CRUD access to EstornoArrecadacaoCreditoCreditoContribuinte rows keyed by the composite
 * EstornoArrecadacaoCreditoCreditoContribuinteId, and declares no further queries.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCreditoCreditoContribuinte;
import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCreditoCreditoContribuinteId;

public interface EstornoArrecadacaoCreditoCreditoContribuinteRepository extends CrudRepository<EstornoArrecadacaoCreditoCreditoContribuinte, EstornoArrecadacaoCreditoCreditoContribuinteId> {
}
