/*
 * Saves the EstornoDebitoLancamentoCredito items of each chunk with one saveAll and a flush. After
 * each chunk it logs how many items have been saved so far, together with the job id.
 */
package br.com.ralronex.tributos.batch.simam.estornolancamentocredito;

import br.com.ralronex.tributos.domain.simam.EstornoDebitoLancamentoCredito;
import br.com.ralronex.tributos.repository.simam.EstornoDebitoLancamentoCreditoRepository;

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
public class EstornoLancamentoCreditoBatchWriter implements ItemWriter<EstornoDebitoLancamentoCredito> {

    private static final Logger LOGGER = LoggerFactory.getLogger(EstornoLancamentoCreditoBatchWriter.class);

    private final EntityManager entityManager;
    private final EstornoDebitoLancamentoCreditoRepository estornoDebitoLancamentoCreditoRepository;
    /**
     * Set by beforeStep; null until then.
     */
    private StepExecution stepExecution;

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends EstornoDebitoLancamentoCredito> items) {
        estornoDebitoLancamentoCreditoRepository.saveAll(items);
        // Flushing inside write makes an insert error fail this write within the chunk's
        // transaction, instead of surfacing only at commit.
        entityManager.flush();
    }

    @AfterWrite
    public void afterWrite(List<? extends EstornoDebitoLancamentoCredito> items) {
        // items.size() is added because the step's write count is updated after the write
        // listeners. With 1000 before and a chunk of 1000, the log shows 2000.
        LOGGER.info("SIM-AM - Estorno Lançamento Crédito - Registros salvos até o momento: {}. Job Id {}.",
                stepExecution.getWriteCount() + items.size(), stepExecution.getJobExecution().getId());
    }
}
