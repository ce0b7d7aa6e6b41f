/*
 * Paged history of the dívida ativa certificates of one document.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.CertidaoDividaAtivaHistorico;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface CertidaoDividaAtivaHistoricoRepository extends CrudRepository<CertidaoDividaAtivaHistorico, Long> {

    /**
     * Newest entries first by date; the Pageable chooses the slice and the page holds the total
     * count.
     */
    Page<CertidaoDividaAtivaHistorico> findByDocumentoIdOrderByDataDesc(Long idDocumento, Pageable pageable);
}
