/*
 * CRUD access to CadastroGeralImagem keyed by Long, nothing of its own.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.CadastroGeralImagem;

public interface CadastroGeralImagemRepository extends CrudRepository<CadastroGeralImagem, Long> {
}
