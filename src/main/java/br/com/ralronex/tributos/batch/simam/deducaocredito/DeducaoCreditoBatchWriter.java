/*
 * Saves the links built by the deduction processor, one chunk at a time, and logs the running
 * total after each chunk. write splits the chunk by runtime type into cancellation and payment
 * lists and saves each list with its own repository. It then flushes, so the inserts and the
 * deduction totals the processor changed reach the database inside the chunk's transaction.
 */
package br.com.ralronex.tributos.batch.simam.deducaocredito;

import br.com.ralronex.tributos.domain.simam.DeducaoCancelamento;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamento;
import br.com.ralronex.tributos.domain.simam.TipoDeducaoCredito;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoCancelamentoRepository;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoPagamentoRepository;

import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@StepScope
@RequiredArgsConstructor
public class DeducaoCreditoBatchWriter implements ItemWriter<TipoDeducaoCredito> {

    private final EntityManager entityManager;
    private final DeducaoCreditoCancelamentoRepository deducaoCreditoCancelamentoRepository;
    private final DeducaoCreditoPagamentoRepository deducaoCreditoPagamentoRepository;
    /**
     * Kept from beforeStep only for the count and job id that afterWrite logs.
     */
    private StepExecution stepExecution;

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends TipoDeducaoCredito> items) {
        List<DeducaoCancelamento> cancelamentos = items.stream()
                .filter(DeducaoCancelamento.class::isInstance)
                .map(DeducaoCancelamento.class::cast)
                .collect(Collectors.toList());

        List<DeducaoPagamento> pagamentos = items.stream()
                .filter(DeducaoPagamento.class::isInstance)
                .map(DeducaoPagamento.class::cast)
                .collect(Collectors.toList());

        // Cancellations are saved first, then payments. An item of any other subtype is not saved.
        deducaoCreditoCancelamentoRepository.saveAll(cancelamentos);
        deducaoCreditoPagamentoRepository.saveAll(pagamentos);
        entityManager.flush();
    }

    @AfterWrite
    public void afterWrite(List<? extends TipoDeducaoCredito> items) {
        // The step's write count does not yet include this chunk when the listener runs, so the
        // chunk size is added. With 2000 written before and a chunk of 1000, the log shows 3000.
        log.info("SIM-AM - Dedução de Crédito - Registros salvos até o momento: {}. Job Id {}.",
                stepExecution.getWriteCount() + items.size(), stepExecution.getJobExecution().getId());
    }
}
