/*
 * Runs in the chunk's transaction after LancamentoCreditoBatchProcessor and works through the
 * launch each link points to. beforeStep keeps the step execution that afterWrite uses to log the
 * count and the job id.
 */
package br.com.ralronex.tributos.batch.simam.lancamentocredito;

import br.com.ralronex.tributos.domain.simam.LancamentoCredito;
import br.com.ralronex.tributos.domain.simam.LancamentoCreditoTributo;
import br.com.ralronex.tributos.repository.simam.LancamentoCreditoTributoRepository;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

/**
 * Saves the parcels of the credit launches, for the monthly and the balance-implantation steps,
 * and adds their values to their launches.
 */
@Slf4j
@Component
@StepScope
@RequiredArgsConstructor
public class LancamentoCreditoBatchWriter implements ItemWriter<LancamentoCreditoTributo> {

    private final EntityManager entityManager;
    private final LancamentoCreditoTributoRepository lancamentoCreditoTributoRepository;
    private StepExecution stepExecution;

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends LancamentoCreditoTributo> items) {
        // Links to the same launch share one managed instance, so the values add up. A launch at 0
        // with parcels of 100, 50 and 25 ends at 175, and a stored null counts as zero.
        items.forEach(item -> {
            LancamentoCredito lancamentoCredito = item.getId().getLancamentoCredito();
            lancamentoCredito.setVlLancamento(Objects.requireNonNullElse(lancamentoCredito.getVlLancamento(), BigDecimal.ZERO).add(item.getValor()));
        });
        lancamentoCreditoTributoRepository.saveAll(items);
        // The flush writes the new links and the changed launch totals together, before the chunk
        // commits.
        entityManager.flush();
    }

    @AfterWrite
    public void afterWrite(List<? extends LancamentoCreditoTributo> items) {
        // The step's write count does not include this chunk until after the listener runs, so the
        // chunk size is added.
        log.info("SIM-AM - Lançamento de Crédito - Registros salvos até o momento: {}. Job Id {}.",
                stepExecution.getWriteCount() + items.size(), stepExecution.getJobExecution().getId());
    }
}
