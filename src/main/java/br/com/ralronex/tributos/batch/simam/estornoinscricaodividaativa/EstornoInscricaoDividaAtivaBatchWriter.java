/*
 * Saves the EstornoInscricaoCreditoDividaAtiva items of a chunk through their repository, flushes
 * them, and logs the running count with the job id.
 */
package br.com.ralronex.tributos.batch.simam.estornoinscricaodividaativa;

import br.com.ralronex.tributos.domain.simam.EstornoInscricaoCreditoDividaAtiva;
import br.com.ralronex.tributos.repository.simam.EstornoInscricaoDividaAtivaRepository;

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

/**
 * The processor has already inserted each reversal; saving it again cascades the parcel link the
 * processor attached to it.
 */
@Component
@StepScope
@RequiredArgsConstructor
public class EstornoInscricaoDividaAtivaBatchWriter implements ItemWriter<EstornoInscricaoCreditoDividaAtiva> {

    private static final Logger LOGGER = LoggerFactory.getLogger(EstornoInscricaoDividaAtivaBatchWriter.class);

    private final EntityManager entityManager;
    private final EstornoInscricaoDividaAtivaRepository estornoInscricaoDividaAtivaRepository;
    /**
     * Set by beforeStep and read only by the log line in afterWrite.
     */
    private StepExecution stepExecution;

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends EstornoInscricaoCreditoDividaAtiva> items) {
        estornoInscricaoDividaAtivaRepository.saveAll(items);
        // The flush sends the cascaded rows of the whole chunk before the chunk commits, so a
        // failure is raised from write.
        entityManager.flush();
    }

    @AfterWrite
    public void afterWrite(List<? extends EstornoInscricaoCreditoDividaAtiva> items) {
        // The step's write count does not yet include the current chunk here, so its size is
        // added. With 300 before and 100 now, the log shows 400.
        LOGGER.info("SIM-AM - Estorno Inscrição Dívida Ativa - Registros salvos até o momento: {}. Job Id {}.",
                stepExecution.getWriteCount() + items.size(), stepExecution.getJobExecution().getId());
    }
}
