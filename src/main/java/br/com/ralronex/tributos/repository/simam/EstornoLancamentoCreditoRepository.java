/*
 * Persists EstornoLancamentoCredito by Long id and adds the entidade period query of
 * EstornoLancamentoCreditoCustomRepository.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoLancamentoCredito;

public interface EstornoLancamentoCreditoRepository extends CrudRepository<EstornoLancamentoCredito, Long>, EstornoLancamentoCreditoCustomRepository {
}
