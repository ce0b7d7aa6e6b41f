/*
 * Read-only service over ModeloResposta with Long ids; all of its behaviour comes from
 * ReadOnlyService.
 */
package br.com.ralronex.tributos.service.integracaogeomais;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.ModeloResposta;

import org.springframework.stereotype.Service;

@Service
public class ModeloRespostaGeomaisService extends ReadOnlyService<ModeloResposta, Long> {
}
