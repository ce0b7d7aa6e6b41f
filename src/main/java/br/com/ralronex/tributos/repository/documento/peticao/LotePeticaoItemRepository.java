/*
 * Reads the items of one petição lot that carry no detail with an inconsistency, ordered by
 * sequencia, on top of generic CRUD by Long id.
 */
package br.com.ralronex.tributos.repository.documento.peticao;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticaoItem;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * An item with no details at all also passes, because the not exists subquery then finds nothing;
 * an unknown idLote yields an empty list.
 */
public interface LotePeticaoItemRepository extends CrudRepository<LotePeticaoItem, Long> {

    /**
     * Items of the lot none of whose details holds an inconsistency, in sequence order.
     */
    @Query("select i from LotePeticaoItem i where i.lote.id = :idLote and not exists "
            + "(select d from LotePeticaoItemDetalhe d where d.item = i and d.inconsistencia is not null) order by i.sequencia")
    List<LotePeticaoItem> getItensValidos(@Param("idLote") Long idLote);
}
