/*
 * Saves the EstornoTipoAtualizacaoCredito items of each chunk and logs the running count. The
 * three concrete kinds share one item type, so write sorts the chunk by runtime class into credit,
 * payment and installment lists and saves each list with its own repository. It then flushes once,
 * so every insert of the chunk is sent inside the chunk's transaction. beforeStep keeps the step
 * execution that afterWrite needs for the count and the job id.
 */
package br.com.ralronex.tributos.batch.simam.estornoatualizacaomonetariada;

import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoCreditoDA;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoParcelamentoDA;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaPagamentoDA;
import br.com.ralronex.tributos.domain.simam.EstornoTipoAtualizacaoCredito;
import br.com.ralronex.tributos.repository.simam.EstornoAtualizacaoMonetariaCreditoCreditoDARepository;
import br.com.ralronex.tributos.repository.simam.EstornoAtualizacaoMonetariaCreditoParcelamentoDARepository;
import br.com.ralronex.tributos.repository.simam.EstornoAtualizacaoMonetariaPagamentoDARepository;

import java.util.List;
import java.util.stream.Collectors;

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
public class EstornoAtualizacaoMonetariaCreditoDABatchWriter implements ItemWriter<EstornoTipoAtualizacaoCredito> {

    private static final Logger LOGGER = LoggerFactory.getLogger(EstornoAtualizacaoMonetariaCreditoDABatchWriter.class);

    private final EntityManager entityManager;
    private final EstornoAtualizacaoMonetariaCreditoCreditoDARepository estornoAtualizacaoMonetariaCreditoCreditoDARepository;
    private final EstornoAtualizacaoMonetariaPagamentoDARepository estornoAtualizacaoMonetariaPagamentoDARepository;
    private final EstornoAtualizacaoMonetariaCreditoParcelamentoDARepository estornoAtualizacaoMonetariaCreditoParcelamentoDARepository;
    /**
     * Null until beforeStep runs; only afterWrite reads it.
     */
    private StepExecution stepExecution;

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends EstornoTipoAtualizacaoCredito> items) {
        // Each list keeps the chunk's order among the items of its class. An item that matches
        // none of the three classes is not saved.
        List<EstornoAtualizacaoMonetariaCreditoCreditoDA> creditos = items.stream()
                .filter(EstornoAtualizacaoMonetariaCreditoCreditoDA.class::isInstance)
                .map(EstornoAtualizacaoMonetariaCreditoCreditoDA.class::cast)
                .collect(Collectors.toList());

        List<EstornoAtualizacaoMonetariaPagamentoDA> pagamentos = items.stream()
                .filter(EstornoAtualizacaoMonetariaPagamentoDA.class::isInstance)
                .map(EstornoAtualizacaoMonetariaPagamentoDA.class::cast)
                .collect(Collectors.toList());

        List<EstornoAtualizacaoMonetariaCreditoParcelamentoDA> parcelamentos = items.stream()
                .filter(EstornoAtualizacaoMonetariaCreditoParcelamentoDA.class::isInstance)
                .map(EstornoAtualizacaoMonetariaCreditoParcelamentoDA.class::cast)
                .collect(Collectors.toList());

        // saveAll runs in a fixed order: credits, then payments, then installments.
        estornoAtualizacaoMonetariaCreditoCreditoDARepository.saveAll(creditos);
        estornoAtualizacaoMonetariaPagamentoDARepository.saveAll(pagamentos);
        estornoAtualizacaoMonetariaCreditoParcelamentoDARepository.saveAll(parcelamentos);
        // Flushing here makes constraint errors appear inside write, where the step handles them
        // as a failed write, and not only at commit.
        entityManager.flush();
    }

    @AfterWrite
    public void afterWrite(List<? extends EstornoTipoAtualizacaoCredito> items) {
        // The chunk size is added because the step's write count is updated only after this
        // listener. With 500 saved before and 100 now, the log shows 600.
        LOGGER.info("SIM-AM - Estorno Atualização Monetária da Dívida Ativa - Registros salvos até o momento: {}. Job Id {}.",
                stepExecution.getWriteCount() + items.size(), stepExecution.getJobExecution().getId());
    }
}
