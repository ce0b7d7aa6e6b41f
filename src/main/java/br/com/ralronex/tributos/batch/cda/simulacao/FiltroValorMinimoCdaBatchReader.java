/*
 * Step-scoped reader of the minimum-value step: on its first read it loads all item ids of the lot
 * named by idLote, then returns them one per call and null at the end.
 */
package br.com.ralronex.tributos.batch.cda.simulacao;

import br.com.ralronex.tributos.repository.documento.cda.LoteCdaItemRepository;

import java.util.Iterator;
import java.util.Objects;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The ids of the lot's items, in sequence order; read when the step opens.
 */
@Component
@StepScope
public class FiltroValorMinimoCdaBatchReader implements ItemReader<Long> {

    private final LoteCdaItemRepository loteCdaItemRepository;

    private final Long idLote;

    /**
     * Null until the first read; loading there rather than in the constructor runs the query only
     * when the step actually reads.
     */
    private Iterator<Long> itens;

    public FiltroValorMinimoCdaBatchReader(LoteCdaItemRepository loteCdaItemRepository,
                                           @Value("#{jobParameters['idLote']}") Long idLote) {
        this.loteCdaItemRepository = loteCdaItemRepository;
        this.idLote = idLote;
    }

    @Override
    public Long read() {
        if (Objects.isNull(itens)) {
            itens = loteCdaItemRepository.findIdsByIdLote(idLote).iterator();
        }
        // Null ends the step; a lot with no items ends it on the first read.
        return itens.hasNext() ? itens.next() : null;
    }
}
