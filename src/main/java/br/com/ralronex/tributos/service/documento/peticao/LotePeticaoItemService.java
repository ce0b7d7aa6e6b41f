/*
 * Lists the petitions of a petition lot as the first page of an RSQL search that is always
 * restricted to that lot. A missing search, order or page size each falls back to a default.
 */
package br.com.ralronex.tributos.service.documento.peticao;

import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticaoItem;
import br.com.ralronex.tributos.repository.documento.peticao.LotePeticaoItemRepository;

import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

/**
 * Items (petitions) of a petition lot.
 */
@Service
@RequiredArgsConstructor
public class LotePeticaoItemService extends CrudService<LotePeticaoItem, Long> {

    private final LotePeticaoItemRepository lotePeticaoItemRepository;

    /**
     * The first totalPeticoes items of the lot matching the RSQL search (none: all of them), in the given order.
     */
    public Page<LotePeticaoItem> getItensPeticaoLote(Long idLote, String search, Sort sort, Integer totalPeticoes) {
        // A blank search (null, empty or only spaces) filters by the lot alone; otherwise both
        // parts are parenthesised so an "or" in the search stays inside the lot filter.
        String searchLote = StringUtils.isBlank(search)
                ? String.format("lote.id==%d", idLote)
                : String.format("(lote.id==%d) and (%s)", idLote, search);
        // Without a sort, the items come in sequencia order.
        Sort ordem = Objects.isNull(sort) ? Sort.by("sequencia") : sort;
        // A null totalPeticoes reads as Integer.MAX_VALUE, and zero or negative values are raised
        // to 1 so PageRequest accepts them; for example, 0 gives a page of one item.
        return lotePeticaoItemRepository.findAll(RsqlUtils.createSpecFrom(getEm(), LotePeticaoItem.class, searchLote),
                PageRequest.of(0, Math.max(1, Objects.isNull(totalPeticoes) ? Integer.MAX_VALUE : totalPeticoes), ordem));
    }
}
