/*
 * Stores ModeloResposta answers by Long id and lists the answers of one field, ordered by id.
 */
package br.com.ralronex.tributos.repository.integracaogeomais;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ModeloResposta;

import java.util.List;

public interface ModeloRespostaRepository extends CrudRepository<ModeloResposta, Long> {

    List<ModeloResposta> findByCampoIdOrderById(Long idCampo);
}
