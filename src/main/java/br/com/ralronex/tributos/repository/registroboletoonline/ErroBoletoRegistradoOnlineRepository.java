/*
 * Generic CRUD storage by Long id for ErroBoletoRegistroOnline records, with no queries of its
 * own.
 */
package br.com.ralronex.tributos.repository.registroboletoonline;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.registroboletoonline.ErroBoletoRegistroOnline;

public interface ErroBoletoRegistradoOnlineRepository extends CrudRepository<ErroBoletoRegistroOnline, Long> {
}
