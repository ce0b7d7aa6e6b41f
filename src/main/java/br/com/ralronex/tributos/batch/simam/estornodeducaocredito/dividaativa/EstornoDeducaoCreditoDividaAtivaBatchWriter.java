/*
 * Persists each chunk of estorno records for the dívida ativa deduction step. write splits the
 * incoming items by their concrete class into cancellation, payment and credit lists, saves each
 * list through its own repository, and then flushes the EntityManager. afterWrite reads the
 * StepExecution captured before the step to log progress with the job execution id. The bean is
 * step scoped, so one instance serves one step execution and the captured StepExecution always
 * belongs to the running step.
 */
package br.com.ralronex.tributos.batch.simam.estornodeducaocredito.dividaativa;

import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCancelamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCreditoCreditoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoPagamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.EstornoTipoDeducaoDividaAtiva;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoCreditoCancelamentoDividaAtivaRepository;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoCreditoCreditoDividaAtivaRepository;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoCreditoPagamentoDividaAtivaRepository;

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
@RequiredArgsConstructor
@StepScope
@Component
public class EstornoDeducaoCreditoDividaAtivaBatchWriter implements ItemWriter<EstornoTipoDeducaoDividaAtiva> {
    private final EntityManager entityManager;
    private final EstornoDeducaoCreditoCancelamentoDividaAtivaRepository estornodeducaoCreditoCancelamentoDividaAtivaRepository;
    private final EstornoDeducaoCreditoPagamentoDividaAtivaRepository estornodeducaoCreditoPagamentoDividaAtivaRepository;
    private final EstornoDeducaoCreditoCreditoDividaAtivaRepository estornodeducaoCreditoCreditoDividaAtivaRepository;
    /**
     * Assigned only in beforeStep and dereferenced in afterWrite. It must be set before any chunk
     * is written, which the BeforeStep callback provides.
     */
    private StepExecution stepExecution;

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends EstornoTipoDeducaoDividaAtiva> items) throws Exception {
        // Items that match none of the three classes are dropped by these filters and never saved.
        // A chunk holding only payments yields two empty lists, and saveAll on those stores
        // nothing.
        final List<EstornoDeducaoCancelamentoDividaAtiva> cancelamentos = items.stream()
                .filter(EstornoDeducaoCancelamentoDividaAtiva.class::isInstance)
                .map(EstornoDeducaoCancelamentoDividaAtiva.class::cast)
                .collect(Collectors.toList());

        final List<EstornoDeducaoPagamentoDividaAtiva> pagamentos = items.stream()
                .filter(EstornoDeducaoPagamentoDividaAtiva.class::isInstance)
                .map(EstornoDeducaoPagamentoDividaAtiva.class::cast)
                .collect(Collectors.toList());

        final List<EstornoDeducaoCreditoCreditoDividaAtiva> creditos = items.stream()
                .filter(EstornoDeducaoCreditoCreditoDividaAtiva.class::isInstance)
                .map(EstornoDeducaoCreditoCreditoDividaAtiva.class::cast)
                .collect(Collectors.toList());

        // The lists are saved in a fixed order: cancellations, then payments, then credits. All
        // three calls run inside the chunk's transaction, so a failure in any of them rolls back
        // the whole chunk.
        estornodeducaoCreditoCancelamentoDividaAtivaRepository.saveAll(cancelamentos);
        estornodeducaoCreditoPagamentoDividaAtivaRepository.saveAll(pagamentos);
        estornodeducaoCreditoCreditoDividaAtivaRepository.saveAll(creditos);

        // Flushing sends the pending inserts to the database within write, so a constraint
        // violation surfaces as an exception for this chunk rather than later at commit.
        entityManager.flush();
    }

    @AfterWrite
    public void afterWrite(List<? extends EstornoTipoDeducaoDividaAtiva> items) {
        log.info("SIM-AM - Estorno Deduções de Créditos em Dívida Ativa - Registros salvos até o momento: {}. Job Id {}.", (stepExecution.getReadCount() + items.size()), stepExecution.getJobExecution().getId());
    }
}
