/*
 * Splits each chunk of deduction items by concrete type into cancellation, payment and credit
 * lists, and saves each list through its own repository. It then flushes the persistence context
 * inside the chunk. The step-scoped StepExecution, captured before the step starts, is read after
 * every write to log a running count and the job id.
 */
package br.com.ralronex.tributos.batch.simam.deducaocredito.dividaativa;

import br.com.ralronex.tributos.domain.simam.DeducaoCancelamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoCreditoCreditoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.TipoDeducaoDividaAtiva;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoCancelamentoDividaAtivaRepository;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoCreditoDividaAtivaRepository;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoPagamentoDividaAtivaRepository;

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
public class DeducaoCreditoDividaAtivaBatchWriter implements ItemWriter<TipoDeducaoDividaAtiva> {

    private final EntityManager entityManager;
    private final DeducaoCreditoCancelamentoDividaAtivaRepository deducaoCreditoCancelamentoDividaAtivaRepository;
    private final DeducaoCreditoPagamentoDividaAtivaRepository deducaoCreditoPagamentoDividaAtivaRepository;
    private final DeducaoCreditoCreditoDividaAtivaRepository deducaoCreditoCreditoDividaAtivaRepository;
    /**
     * Set by beforeStep and read only by afterWrite, so it stays null until the step has started.
     */
    private StepExecution stepExecution;

    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends TipoDeducaoDividaAtiva> items) throws Exception {

        // Items of any other TipoDeducaoDividaAtiva type match none of the three filters and are
        // not saved. A chunk with no item of a type yields an empty list for that type.
        List<DeducaoCancelamentoDividaAtiva> cancelamentos = items.stream().filter(DeducaoCancelamentoDividaAtiva.class::isInstance)
                .map(DeducaoCancelamentoDividaAtiva.class::cast).collect(Collectors.toList());

        List<DeducaoPagamentoDividaAtiva> pagamentos = items.stream().filter(DeducaoPagamentoDividaAtiva.class::isInstance)
                .map(DeducaoPagamentoDividaAtiva.class::cast).collect(Collectors.toList());

        List<DeducaoCreditoCreditoDividaAtiva> creditos = items.stream().filter(DeducaoCreditoCreditoDividaAtiva.class::isInstance)
                .map(DeducaoCreditoCreditoDividaAtiva.class::cast).collect(Collectors.toList());

        // Saves run in a fixed order: cancellations, then payments, then credits. An empty list is
        // still passed to saveAll.
        deducaoCreditoCancelamentoDividaAtivaRepository.saveAll(cancelamentos);
        deducaoCreditoPagamentoDividaAtivaRepository.saveAll(pagamentos);
        deducaoCreditoCreditoDividaAtivaRepository.saveAll(creditos);

        // Forcing the SQL out here makes insert and constraint errors surface inside write, rather
        // than when the chunk transaction commits.
        entityManager.flush();
    }

    @AfterWrite
    public void afterWrite(List<? extends TipoDeducaoDividaAtiva> items) {
        // The logged figure is the step's read count plus the size of this chunk. For example, a
        // read count of 3000 and a chunk of 1000 logs 4000.
        log.info("SIM-AM - Deduções de Créditos em Dívida Ativa - Registros salvos até o momento: {}. Job Id {}.", stepExecution.getReadCount() + items.size(), stepExecution.getJobExecution().getId());

    }
}
