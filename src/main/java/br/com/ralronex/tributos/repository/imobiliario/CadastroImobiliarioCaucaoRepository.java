/*
 * Exposes CadastroImobiliarioCaucao entities, keyed by Long ids, through the inherited
 * CrudRepository operations and adds no queries of its own.
 */
package br.com.ralronex.tributos.repository.imobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioCaucao;

public interface CadastroImobiliarioCaucaoRepository extends CrudRepository<CadastroImobiliarioCaucao, Long> {


}
