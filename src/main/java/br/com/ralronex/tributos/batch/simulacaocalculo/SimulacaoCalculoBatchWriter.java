/*
 * Saves every CalculoCadastro of every list in the chunk through CalculoCadastroService, then
 * flushes the EntityManager so the statements run inside the chunk's transaction.
 */
package br.com.ralronex.tributos.batch.simulacaocalculo;

import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.service.CalculoCadastroService;

import java.util.List;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

/**
 * Saves the simulated cadastros with their results.
 */
@Component
@RequiredArgsConstructor
public class SimulacaoCalculoBatchWriter implements ItemWriter<List<CalculoCadastro>> {

    private final CalculoCadastroService calculoCadastroService;

    private final EntityManager entityManager;

    @Override
    public void write(List<? extends List<CalculoCadastro>> items) {
        items.forEach(cadastros -> cadastros.forEach(calculoCadastro -> calculoCadastroService.save(calculoCadastro, null)));
        // Flushing here makes a database error surface during write, while the chunk can still be
        // rolled back, instead of at commit time.
        entityManager.flush();
    }
}
