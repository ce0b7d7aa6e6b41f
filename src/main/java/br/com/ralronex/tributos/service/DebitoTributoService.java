/*
 * CRUD access to debit tributos by their composite DebitoTributoId, using only what CrudService
 * provides.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.DebitoTributo;
import br.com.ralronex.tributos.domain.DebitoTributoId;

import org.springframework.stereotype.Service;

@Service
public class DebitoTributoService extends CrudService<DebitoTributo, DebitoTributoId> {
}
