/*
 * Gives CRUD access to EstornoDeducaoCancelamento rows keyed by the composite
 * EstornoDeducaoCancelamentoId; nothing else is declared.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCancelamento;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCancelamentoId;

public interface EstornoDeducaoCreditoCancelamentoRepository extends CrudRepository<EstornoDeducaoCancelamento, EstornoDeducaoCancelamentoId> {
}
