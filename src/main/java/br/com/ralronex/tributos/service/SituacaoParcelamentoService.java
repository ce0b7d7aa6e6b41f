/*
 * Exposes SituacaoParcelamento records through the generic CrudService operations only, with no
 * queries or rules of its own.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.SituacaoParcelamento;

import org.springframework.stereotype.Service;

@Service
public class SituacaoParcelamentoService extends CrudService<SituacaoParcelamento, Long> {
}
