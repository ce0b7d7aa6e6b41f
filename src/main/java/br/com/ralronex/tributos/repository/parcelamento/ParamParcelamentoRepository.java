/*
 * Generic CRUD access to ParamParcelamento settings by Long id, with no queries of its own.
 */
package br.com.ralronex.tributos.repository.parcelamento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamento;

public interface ParamParcelamentoRepository extends CrudRepository<ParamParcelamento, Long> {
}
