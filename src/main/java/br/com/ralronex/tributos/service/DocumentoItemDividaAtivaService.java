/*
 * CRUD access to the items of active-debt documents, keyed by the composite
 * DocumentoItemDividaAtivaId, with no behaviour beyond CrudService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtiva;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtivaId;

import org.springframework.stereotype.Service;

@Service
public class DocumentoItemDividaAtivaService extends CrudService<DocumentoItemDividaAtiva, DocumentoItemDividaAtivaId> {
}
