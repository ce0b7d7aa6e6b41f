/*
 * Saves each chunk of link entities coming from the processor. It splits the list by concrete
 * type, hands each group to its own repository, then flushes. The StepExecution captured before
 * the step feeds a progress log after each write.
 */
package br.com.ralronex.tributos.batch.simam.estornodeducaocredito;

import br.com.ralronex.tributos.batch.simam.deducaocredito.DeducaoCreditoBatchWriter;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCancelamento;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCreditoCredito;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoPagamento;
import br.com.ralronex.tributos.domain.simam.EstornoTipoDeducaoCredito;
import br.com.ralronex.tributos.domain.simam.LancamentoCreditoTributo;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoCreditoCancelamentoRepository;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoCreditoCreditoRepository;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoCreditoPagamentoRepository;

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
@RequiredArgsConstructor
@Component
public class EstornoDeducaoCreditoBatchWriter implements ItemWriter<EstornoTipoDeducaoCredito> {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeducaoCreditoBatchWriter.class);
    private final EntityManager entityManager;
    private final EstornoDeducaoCreditoCancelamentoRepository estornoDeducaoCreditoCancelamentoRepository;
    private final EstornoDeducaoCreditoPagamentoRepository estornoDeducaoCreditoPagamentoRepository;
    private final EstornoDeducaoCreditoCreditoRepository estornoDeducaoCreditoCreditoRepository;
    private StepExecution stepExecution;

    /**
     * Keeps the step execution so afterWrite can read its counts and job id.
     */
    @BeforeStep
    void beforeStep(final StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    /**
     * Runs after each successful write. The logged total adds this chunk's size to the step's read
     * count.
     */
    @AfterWrite
    public void afterWrite(final List<? extends LancamentoCreditoTributo> items) {
        LOGGER.info("SIM-AM - Estorno Dedução Crédito - Registros salvos até o momento: {}. Job Id {}.",
                stepExecution.getReadCount() + items.size(), stepExecution.getJobExecution().getId());
    }

    @Override
    public void write(final List<? extends EstornoTipoDeducaoCredito> items) {
        // Items of any other type are not saved; the processor only returns these three. Each
        // group keeps the chunk's order.
        final List<EstornoDeducaoCancelamento> cancelamentos = items.stream()
                .filter(EstornoDeducaoCancelamento.class::isInstance)
                .map(EstornoDeducaoCancelamento.class::cast)
                .collect(Collectors.toList());

        final List<EstornoDeducaoPagamento> pagamentos = items.stream()
                .filter(EstornoDeducaoPagamento.class::isInstance)
                .map(EstornoDeducaoPagamento.class::cast)
                .collect(Collectors.toList());

        final List<EstornoDeducaoCreditoCredito> creditos = items.stream()
                .filter(EstornoDeducaoCreditoCredito.class::isInstance)
                .map(EstornoDeducaoCreditoCredito.class::cast)
                .collect(Collectors.toList());

        // Cancellations are saved first, then payments, then credits; the processor has already
        // inserted and flushed their parent reversal rows.
        estornoDeducaoCreditoCancelamentoRepository.saveAll(cancelamentos);
        estornoDeducaoCreditoPagamentoRepository.saveAll(pagamentos);
        estornoDeducaoCreditoCreditoRepository.saveAll(creditos);
        // Flushing makes database errors surface inside write, within the chunk transaction,
        // rather than at commit.
        entityManager.flush();
    }
}
