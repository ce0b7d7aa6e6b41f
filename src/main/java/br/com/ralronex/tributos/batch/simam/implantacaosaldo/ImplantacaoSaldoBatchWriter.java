/*
 * Persists the ImplantacaoSaldoItem rows of each chunk and flushes them, then logs the running
 * total of saved rows and the job id.
 */
package br.com.ralronex.tributos.batch.simam.implantacaosaldo;

import br.com.ralronex.tributos.domain.simam.ImplantacaoSaldoItem;
import br.com.ralronex.tributos.repository.simam.ImplantacaoSaldoItemRepository;

import java.util.List;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Component
@StepScope
@RequiredArgsConstructor
public class ImplantacaoSaldoBatchWriter implements ItemWriter<ImplantacaoSaldoItem> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImplantacaoSaldoBatchWriter.class);

    private final EntityManager entityManager;
    private final ImplantacaoSaldoItemRepository implantacaoSaldoItemRepository;
    /**
     * Set in beforeStep and read only by afterWrite.
     */
    private StepExecution stepExecution;

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends ImplantacaoSaldoItem> items) {
        implantacaoSaldoItemRepository.saveAll(items);
        // The flush makes the chunk's inserts run now, so a constraint error is thrown from write
        // and fails the chunk.
        entityManager.flush();
    }

    @AfterWrite
    public void afterWrite(List<? extends ImplantacaoSaldoItem> items) {
        // The step's write count does not yet cover this chunk, so its size is added. With 4000
        // before and 1000 now, the log shows 5000.
        LOGGER.info("SIM-AM - Implantação de Saldo - Registros salvos até o momento: {}. Job Id {}.",
                stepExecution.getWriteCount() + items.size(), stepExecution.getJobExecution().getId());
    }
}
