/*
 * Generic CRUD storage by Long id for ErroRegistroSicredi records, with no queries of its own.
 */
package br.com.ralronex.tributos.repository.integracaoboleto;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.integracaoboleto.ErroRegistroSicredi;

public interface ErroRegistroSicrediRepository extends CrudRepository<ErroRegistroSicredi, Long> {
}
