/*
 * Persists each processed chunk of arrecadação de crédito reversals. It splits the mixed list into
 * credit-contributor entries and payment entries, saves each group through its own repository,
 * then flushes. afterWrite logs progress with the job execution id, and it reads the step
 * execution that beforeStep stores, so beforeStep must run before any write.
 */
package br.com.ralronex.tributos.batch.simam.estornoarrecadacaocredito;

import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCreditoCreditoContribuinte;
import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCreditoPagamento;
import br.com.ralronex.tributos.domain.simam.EstornoTipoArrecadacaoCredito;
import br.com.ralronex.tributos.domain.simam.TipoArrecadacaoCredito;
import br.com.ralronex.tributos.repository.simam.EstornoArrecadacaoCreditoCreditoContribuinteRepository;
import br.com.ralronex.tributos.repository.simam.EstornoArrecadacaoCreditoPagamentoRepository;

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
public class EstornoArrecadacaoCreditoBatchWriter implements ItemWriter<EstornoTipoArrecadacaoCredito> {

    private static final Logger LOGGER = LoggerFactory.getLogger(EstornoArrecadacaoCreditoBatchWriter.class);

    private static String PREFIXO = "SIM-AM -Estorno Arrecadação de Crédito - ";

    private final EstornoArrecadacaoCreditoCreditoContribuinteRepository estornoArrecadacaoCreditoCreditoContribuinteRepository;
    private final EstornoArrecadacaoCreditoPagamentoRepository estornoArrecadacaoCreditoPagamentoRepository;

    private StepExecution stepExecution;

    private final EntityManager entityManager;

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @AfterWrite
    public void afterWrite(List<? extends TipoArrecadacaoCredito> items) {
        // The logged figure is the step's read count plus the size of the chunk just written.
        LOGGER.info(PREFIXO + "Registros salvos até o momento: {}. Job Id {}.", (stepExecution.getReadCount() + items.size()), stepExecution.getJobExecution().getId());
    }

    @Override
    public void write(List<? extends EstornoTipoArrecadacaoCredito> items) {
        // Items are sorted by runtime subtype. An item that is neither
        // EstornoArrecadacaoCreditoCreditoContribuinte nor EstornoArrecadacaoCreditoPagamento
        // lands in neither list and is not saved.
        List<EstornoArrecadacaoCreditoCreditoContribuinte> creditos = items.stream()
                .filter(i -> i instanceof EstornoArrecadacaoCreditoCreditoContribuinte)
                .map(EstornoArrecadacaoCreditoCreditoContribuinte.class::cast)
                .collect(Collectors.toList());

        List<EstornoArrecadacaoCreditoPagamento> pagamentos = items.stream()
                .filter(i -> i instanceof EstornoArrecadacaoCreditoPagamento)
                .map(EstornoArrecadacaoCreditoPagamento.class::cast)
                .collect(Collectors.toList());

        // Credits are saved before payments. An empty list simply saves nothing.
        estornoArrecadacaoCreditoCreditoContribuinteRepository.saveAll(creditos);
        estornoArrecadacaoCreditoPagamentoRepository.saveAll(pagamentos);
        // Flushing runs the pending inserts inside the chunk's transaction. Database errors then
        // come out of write and fail this chunk, instead of appearing later at commit.
        entityManager.flush();
    }

}
