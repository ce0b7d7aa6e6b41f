/*
 * Persists each chunk of mixed credit-update items for a step-scoped Spring Batch writer. The
 * write method splits the chunk by runtime type: contribuinte credits and payments are saved
 * through their repositories, AtualizacaoCreditoParcelamento instances are merged through the
 * EntityManager, and then the context is flushed. beforeStep keeps the StepExecution so afterWrite
 * can log a running count and the job id.
 */
package br.com.ralronex.tributos.batch.simam.atualizacaocredito;

import br.com.ralronex.tributos.domain.simam.AtualizacaoCreditoParcelamento;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoContribuinte;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaPagamento;
import br.com.ralronex.tributos.domain.simam.TipoAtualizacaoCredito;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaCreditoContribuinteRepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaPagamentoRepository;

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

@StepScope
@Component
@Slf4j
@RequiredArgsConstructor
public class AtualizacaoCreditoBatchWriter implements ItemWriter<TipoAtualizacaoCredito> {

    /**
     * Assigned only in beforeStep; afterWrite dereferences it, so that listener must have run
     * first.
     */
    private StepExecution stepExecution;

    private final AtualizacaoMonetariaPagamentoRepository atualizacaoMonetariaPagamentoRepository;
    private final AtualizacaoMonetariaCreditoContribuinteRepository atualizacaoMonetariaCreditoContribuinteRepository;

    private final EntityManager entityManager;

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends TipoAtualizacaoCredito> items) throws Exception {
        // The three filters are independent, so an item matching none of the types is not written,
        // and one matching several is handled by each matching path.
        List<AtualizacaoMonetariaCreditoContribuinte> creditos = items.stream()
                .filter(AtualizacaoMonetariaCreditoContribuinte.class::isInstance)
                .map(AtualizacaoMonetariaCreditoContribuinte.class::cast)
                .collect(Collectors.toList());

        List<AtualizacaoMonetariaPagamento> pagamentos = items.stream()
                .filter(AtualizacaoMonetariaPagamento.class::isInstance)
                .map(AtualizacaoMonetariaPagamento.class::cast)
                .collect(Collectors.toList());

        atualizacaoMonetariaCreditoContribuinteRepository.saveAll(creditos);
        atualizacaoMonetariaPagamentoRepository.saveAll(pagamentos);
        items.stream()
                .filter(AtualizacaoCreditoParcelamento.class::isInstance)
                .forEach(entityManager::merge);

        // Forces pending inserts and merges to the database now, so SQL errors surface inside
        // write for this chunk.
        entityManager.flush();
    }

    @AfterWrite
    public void afterWrite(List<? extends TipoAtualizacaoCredito> items) {
        // Logs the read count plus this chunk's size; for example, a read count of 100 and a chunk
        // of 10 logs 110.
        log.info("SIM-AM - Atualização de Crédito - Registros salvos até o momento: {}. Job Id {}.", stepExecution.getReadCount() + items.size(), stepExecution.getJobExecution().getId());
    }
}
