/*
 * Ends each chunk of the simulation step by flushing pending inserts and updates within the
 * chunk's transaction, then detaching every managed entity; the items passed in are not used.
 */
package br.com.ralronex.tributos.batch.cda.simulacao;

import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItem;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

/**
 * The processor saves each item through its lot as it builds it. Here the chunk's changes reach
 * the database, and the persistence context is emptied so that the lot and its items are read
 * afresh by the next chunk and the next step (the minimum-value step deletes items of that lot).
 */
@Component
public class SimulacaoLoteCdaBatchWriter implements ItemWriter<LoteCdaItem> {

    @PersistenceContext
    private EntityManager entityManager;

    @Override
    public void write(List<? extends LoteCdaItem> itens) {
        // Flush must come before clear; clearing first would discard changes not yet sent to the
        // database.
        entityManager.flush();
        entityManager.clear();
    }
}
