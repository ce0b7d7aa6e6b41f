package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.EstornoPagamentoLote;

import org.springframework.stereotype.Service;

/**
 * Batches of payment reversals.
 */
@Service
public class EstornoPagamentoLoteService extends CrudService<EstornoPagamentoLote, Long> {
}
