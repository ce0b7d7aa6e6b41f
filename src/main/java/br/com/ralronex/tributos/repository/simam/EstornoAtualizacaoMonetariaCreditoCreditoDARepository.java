/*
 * Gives CRUD access to EstornoAtualizacaoMonetariaCreditoCreditoDA rows keyed by the composite
 * EstornoAtualizacaoMonetariaCreditoCreditoDAId, and declares nothing more.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoCreditoDA;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoCreditoDAId;

public interface EstornoAtualizacaoMonetariaCreditoCreditoDARepository extends CrudRepository<EstornoAtualizacaoMonetariaCreditoCreditoDA, EstornoAtualizacaoMonetariaCreditoCreditoDAId> {
}
