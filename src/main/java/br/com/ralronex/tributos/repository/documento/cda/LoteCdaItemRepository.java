/*
 * Repository of LoteCdaItem, looking items up by lot together with a debt or a cadastro geral, or
 * listing a lot's item ids.
 */
package br.com.ralronex.tributos.repository.documento.cda;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItem;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface LoteCdaItemRepository extends CrudRepository<LoteCdaItem, Long> {

    /**
     * The items of the lot holding a parcela tributo of the debt.
     */
    @Query("select distinct i from LoteCdaItem i join i.itemDetalhes d where i.lote.id = :idLote and d.parcelaTributo.idDebito = :idDebito")
    List<LoteCdaItem> findByIdLoteAndIdDebito(@Param("idLote") Long idLote, @Param("idDebito") Long idDebito);

    /**
     * Sorted by the item's sequencia within the lot.
     */
    @Query("select i from LoteCdaItem i where i.lote.id = :idLote and i.cadastroGeral.id = :idCadastroGeral order by i.sequencia")
    List<LoteCdaItem> findByIdLoteAndIdCadastroGeral(@Param("idLote") Long idLote, @Param("idCadastroGeral") Long idCadastroGeral);

    /**
     * Returns only ids, sorted by sequencia, so no item entities are loaded.
     */
    @Query("select i.id from LoteCdaItem i where i.lote.id = :idLote order by i.sequencia")
    List<Long> findIdsByIdLote(@Param("idLote") Long idLote);
}
