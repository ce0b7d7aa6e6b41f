/*
 * Stores ModeloCampo fields by Long id and lists the fields of one group, ordered by id.
 */
package br.com.ralronex.tributos.repository.integracaogeomais;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ModeloCampo;

import java.util.List;

public interface ModeloCampoRepository extends CrudRepository<ModeloCampo, Long> {

    List<ModeloCampo> findByGrupoIdOrderById(Long idGrupo);
}
