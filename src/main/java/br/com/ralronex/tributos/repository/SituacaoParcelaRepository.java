/*
 * Repository of SituacaoParcela that picks the situation with the lowest id for a given
 * TipoSituacaoParcela; empty when that type has none.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;

import java.util.Optional;

public interface SituacaoParcelaRepository extends CrudRepository<SituacaoParcela, Long> {

    Optional<SituacaoParcela> findFirstByTipoSituacaoParcelaOrderByIdAsc(TipoSituacaoParcela tipoSituacaoParcela);
}
