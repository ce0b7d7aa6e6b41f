/*
 * Persists the payment links produced by ArrecadacaoCreditoBatchProcessor with one saveAll per
 * chunk, then logs the running total. The same flush also writes the collection records the
 * processor created or changed.
 */
package br.com.ralronex.tributos.batch.simam.arrecadacaocredito;

import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoPagamento;
import br.com.ralronex.tributos.domain.simam.TipoArrecadacaoCredito;
import br.com.ralronex.tributos.repository.simam.ArrecadacaoCreditoPagamentoRepository;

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

@StepScope
@Component
@RequiredArgsConstructor
public class ArrecadacaoCreditoBatchWriter implements ItemWriter<TipoArrecadacaoCredito> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ArrecadacaoCreditoBatchWriter.class);

    private final EntityManager entityManager;
    private final ArrecadacaoCreditoPagamentoRepository arrecadacaoCreditoPagamentoRepository;
    private StepExecution stepExecution;

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends TipoArrecadacaoCredito> items) {
        // Only ArrecadacaoCreditoPagamento items are kept; any other TipoArrecadacaoCredito in the
        // chunk is not saved.
        List<ArrecadacaoCreditoPagamento> pagamentos = items.stream()
                .filter(ArrecadacaoCreditoPagamento.class::isInstance)
                .map(ArrecadacaoCreditoPagamento.class::cast)
                .collect(Collectors.toList());

        arrecadacaoCreditoPagamentoRepository.saveAll(pagamentos);
        // The flush also writes the increased valorArrecadacao of the managed collection records,
        // so amounts and links reach the database together.
        entityManager.flush();
    }

    @AfterWrite
    public void afterWrite(List<? extends TipoArrecadacaoCredito> items) {
        // The step's write count does not yet include this chunk when afterWrite runs, so the
        // chunk's size is added to log a total that includes it.
        LOGGER.info("SIM-AM - Arrecadação de Crédito - Registros salvos até o momento: {}. Job Id {}.",
                stepExecution.getWriteCount() + items.size(), stepExecution.getJobExecution().getId());
    }
}
