/*
 * Spring Data repository of payment adjustment items. The single-item lookup is a default method
 * that fetches every item whose origin is the payment, highest sequence first, and keeps the first
 * one.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.AcertoPagamentoItem;
import br.com.ralronex.tributos.domain.AcertoPagamentoItemId;
import br.com.ralronex.tributos.domain.PagamentoId;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface AcertoPagamentoItemRepository extends CrudRepository<AcertoPagamentoItem, AcertoPagamentoItemId> {

    /**
     * Ordered by sequence descending so that the first element is the latest item.
     */
    @Query("select i from AcertoPagamentoItem i where i.pagamentoOrigem.id = :id order by i.id.sequencia desc")
    List<AcertoPagamentoItem> findAllByPagamentoOrigemId(@Param("id") PagamentoId id);

    /**
     * The latest adjustment item that took the payment as origin, or null.
     */
    default AcertoPagamentoItem findByPagamentoOrigemId(PagamentoId id) {
        // An empty list gives null, not an empty Optional, so callers must check for null.
        return findAllByPagamentoOrigemId(id).stream().findFirst().orElse(null);
    }
}
