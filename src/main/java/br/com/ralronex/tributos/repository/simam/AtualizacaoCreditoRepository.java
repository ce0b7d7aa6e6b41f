/*
 * Generic CRUD on AtualizacaoMonetariaCredito by Long id, plus the reads declared in
 * AtualizacaoCreditoCustomRepository.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCredito;

public interface AtualizacaoCreditoRepository extends CrudRepository<AtualizacaoMonetariaCredito, Long>, AtualizacaoCreditoCustomRepository {
}
