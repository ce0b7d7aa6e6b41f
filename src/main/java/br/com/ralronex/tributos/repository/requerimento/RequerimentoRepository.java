/*
 * Declares the CRUD repository for Requerimento entities, keyed by the composite RequerimentoId
 * type, with no added queries.
 */
package br.com.ralronex.tributos.repository.requerimento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.requerimento.Requerimento;
import br.com.ralronex.tributos.domain.requerimento.RequerimentoId;

public interface RequerimentoRepository extends CrudRepository<Requerimento, RequerimentoId> {

}
