/*
 * Exposes the inherited CrudService operations for ImobiliarioItbi keyed by Long and adds nothing
 * of its own.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ImobiliarioItbi;

import org.springframework.stereotype.Service;

@Service
public class ImobiliarioItbiService extends CrudService<ImobiliarioItbi, Long> {
}
