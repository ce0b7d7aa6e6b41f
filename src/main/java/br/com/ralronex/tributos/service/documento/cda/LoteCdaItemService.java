/*
 * Looks up the items of a CDA lot in two ways. The lookups by debt and by cadastro geral each
 * return only the first match or null. A paged RSQL listing returns only items that already carry
 * an issued document, which GeraLoteCertidaoDividaAtivaService sets when it saves each certidão.
 */
package br.com.ralronex.tributos.service.documento.cda;

import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItem;
import br.com.ralronex.tributos.repository.documento.cda.LoteCdaItemRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The certificates of a CDA lot, one item each.
 */
@Service
@RequiredArgsConstructor
public class LoteCdaItemService extends CrudService<LoteCdaItem, Long> {

    private final LoteCdaItemRepository loteCdaItemRepository;

    @Override
    protected void beforeSave(LoteCdaItem entity, Authentication authentication) {
        super.beforeSave(entity, authentication);
        entity.setChildrenId();
    }

    /**
     * The lot's item already holding a parcela of the debt (an individual CDA), or null.
     */
    @Transactional(readOnly = true)
    public LoteCdaItem findByIdLoteAndIdDebito(Long idLote, Long idDebito) {
        // When the repository returns several items, only the first is kept and the rest are
        // ignored.
        return first(loteCdaItemRepository.findByIdLoteAndIdDebito(idLote, idDebito));
    }

    /**
     * The lot's item of the cadastro geral, or null.
     */
    @Transactional(readOnly = true)
    public LoteCdaItem findByIdLoteAndIdCadastroGeral(Long idLote, Long idCadastroGeral) {
        return first(loteCdaItemRepository.findByIdLoteAndIdCadastroGeral(idLote, idCadastroGeral));
    }

    /**
     * The first totalCdas items of the lot whose certificate was issued, matching the RSQL search
     * (blank for all), in the given order.
     */
    @Transactional(readOnly = true)
    public Page<LoteCdaItem> findLoteCdaItem(Long idLote, String search, Sort sort, Integer totalCdas) {
        // With lote 7 and search "sequencia==2", the query becomes "(lote.id==7) and
        // (sequencia==2)". The parentheses keep an "or" inside the search from escaping the lot
        // filter. search must not be null; an empty string gives "lote.id==7" alone.
        var idClause = String.format("lote.id==%d", idLote);
        var searchWithIdClause = search.isEmpty() ? idClause : String.format("(%s) and (%s)", idClause, search);
        // Adds the condition "documento is not null" to the RSQL spec, so items not yet issued
        // never appear.
        Specification<LoteCdaItem> comDocumento = (root, query, builder) -> builder.isNotNull(root.get("documento"));
        var spec = RsqlUtils.createSpecFrom(getEm(), LoteCdaItem.class, searchWithIdClause).and(comDocumento);
        // Only the first page is read, and its size is totalCdas, which PageRequest requires to be
        // at least 1. A null totalCdas fails when it is unboxed.
        return loteCdaItemRepository.findAll(spec, PageRequest.of(0, totalCdas, sort));
    }

    private static LoteCdaItem first(List<LoteCdaItem> itens) {
        return itens.isEmpty() ? null : itens.get(0);
    }
}
