/*
 * Generic CRUD storage by Long id for EmissaoRespostaSicredi records, with no queries of its own.
 */
package br.com.ralronex.tributos.repository.integracaoboleto;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.integracaoboleto.EmissaoRespostaSicredi;

public interface EmissaoRespostaSicrediRepository extends CrudRepository<EmissaoRespostaSicredi, Long> {
}
