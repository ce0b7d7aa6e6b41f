/*
 * Generic CRUD for DeducaoCancelamento records, keyed by the composite DeducaoCancelamentoId
 * class.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.DeducaoCancelamento;
import br.com.ralronex.tributos.domain.simam.DeducaoCancelamentoId;

public interface DeducaoCreditoCancelamentoRepository extends CrudRepository<DeducaoCancelamento, DeducaoCancelamentoId> {
}
