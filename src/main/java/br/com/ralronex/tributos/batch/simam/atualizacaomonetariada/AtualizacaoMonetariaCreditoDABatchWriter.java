/*
 * Persists each chunk written by the monetary update step, where one chunk can mix credit records
 * and payment records that share the TipoAtualizacaoMonetariaCreditoDA type. write splits the
 * chunk by runtime class, saves each group through its own repository and flushes. afterWrite then
 * logs progress using the StepExecution that beforeStep stored, so beforeStep must run first.
 */
package br.com.ralronex.tributos.batch.simam.atualizacaomonetariada;

import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoCreditoDA;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaPagamentoDA;
import br.com.ralronex.tributos.domain.simam.LancamentoCreditoTributo;
import br.com.ralronex.tributos.domain.simam.TipoAtualizacaoMonetariaCreditoDA;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaCreditoCreditoDARepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaCreditoPagamentoDARepository;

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
public class AtualizacaoMonetariaCreditoDABatchWriter implements ItemWriter<TipoAtualizacaoMonetariaCreditoDA> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AtualizacaoMonetariaCreditoDABatchWriter.class);

    private static String PREFIXO = "SIM-AM - Atualização Monetária da Dívida Ativa - ";

    /**
     * Set only by beforeStep and null until then, so afterWrite would fail if it were called
     * earlier.
     */
    private StepExecution stepExecution;

    private final EntityManager entityManager;
    private final AtualizacaoMonetariaCreditoCreditoDARepository atualizacaoMonetariaCreditoCreditoDARepository;
    private final AtualizacaoMonetariaCreditoPagamentoDARepository atualizacaoMonetariaCreditoPagamentoDARepository;

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @AfterWrite
    public void afterWrite(List<? extends LancamentoCreditoTributo> items) {
        // The logged count is the step's read count plus the size of this chunk, followed by the
        // job execution id for tracing.
        LOGGER.info(PREFIXO + "Registros salvos até o momento: {}. Job Id {}.", stepExecution.getReadCount() + items.size(), stepExecution.getJobExecution().getId());
    }

    @Override
    public void write(List<? extends TipoAtualizacaoMonetariaCreditoDA> items) {

        // Items of neither subtype match no filter and are never saved; an empty chunk leads to
        // two saveAll calls on empty lists.
        List<AtualizacaoMonetariaCreditoCreditoDA> creditos = items.stream()
            .filter(item -> item instanceof AtualizacaoMonetariaCreditoCreditoDA)
            .map(AtualizacaoMonetariaCreditoCreditoDA.class::cast)
            .collect(Collectors.toList());

        List<AtualizacaoMonetariaPagamentoDA> pagamentos = items.stream()
            .filter(item -> item instanceof AtualizacaoMonetariaPagamentoDA)
            .map(AtualizacaoMonetariaPagamentoDA.class::cast)
            .collect(Collectors.toList());

        atualizacaoMonetariaCreditoCreditoDARepository.saveAll(creditos);
        atualizacaoMonetariaCreditoPagamentoDARepository.saveAll(pagamentos);

        // Flushing sends the pending inserts and updates to the database inside the chunk's
        // transaction, so constraint errors are raised during this write rather than later at
        // commit.
        entityManager.flush();
    }
}
