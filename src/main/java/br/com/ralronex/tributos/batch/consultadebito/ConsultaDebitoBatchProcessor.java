/*
 * Turns each debt id read by the step into a list of ConsultaDebitoItem rows. It loads the
 * constituted items of that debt using the filter, optionally computes additions with the default
 * payment method, and links every row to the parent ConsultaDebito. It expects the job execution
 * context to hold "consultaDebito", "filtro" and "formaPagamentoPadrao" before the first item is
 * processed. Because each id becomes a list, the writer receives a list of lists per chunk.
 */
package br.com.ralronex.tributos.batch.consultadebito;

import br.com.ralronex.tributos.domain.ConsultaDebito;
import br.com.ralronex.tributos.domain.ConsultaDebitoItem;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.dto.DebitoConstituidoItemDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDTO;
import br.com.ralronex.tributos.repository.DebitoRepository;
import br.com.ralronex.tributos.service.ConsultaDebitoBatchService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class ConsultaDebitoBatchProcessor implements ItemProcessor<Long, List<ConsultaDebitoItem>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConsultaDebitoBatchProcessor.class);

    /**
     * Set in beforeStep; process relies on it to reach the job context and to read the count used
     * in logging.
     */
    private StepExecution stepExecution;

    private final ConsultaDebitoBatchService consultaDebitoBatchService;
    private final DebitoRepository debitoRepository;

    public ConsultaDebitoBatchProcessor(final ConsultaDebitoBatchService consultaDebitoBatchService,
                                        final DebitoRepository debitoRepository) {
        this.consultaDebitoBatchService = consultaDebitoBatchService;
        this.debitoRepository = debitoRepository;
    }

    @BeforeStep
    public void beforeStep(final StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public List<ConsultaDebitoItem> process(Long idDebito) {
        LOGGER.info("Read Count: {}. idDebito: {}. Job ID {}.", stepExecution.getReadCount(), idDebito, stepExecution.getJobExecution().getId());

        // Uses the job-level context, not the step's context, so these values are shared by every
        // step of the job.
        var executionContext = stepExecution.getJobExecution().getExecutionContext();
        var consultaDebito = (ConsultaDebito) executionContext.get("consultaDebito");
        // If "consultaDebito" is absent, requireNonNull fails the item with a
        // NullPointerException.
        LOGGER.info("Debito {}", Objects.requireNonNull(consultaDebito).getId());

        var filtro = (FiltroConsultaDebitoDTO) executionContext.get("filtro");
        var formaPagamento = (FormaPagamento) executionContext.get("formaPagamentoPadrao");

        final List<DebitoConstituidoItemDTO> debitosConstituidos = debitoRepository.findAllDebitoConstituidoById(filtro, idDebito);

        // Boolean.TRUE.equals treats a null flag as false, so additions are computed only when the
        // flag is explicitly true.
        if (Boolean.TRUE.equals(filtro.getCalcularAcrescimos())) {
            // The method's return value is not used; the same list is mapped below, so any
            // computed values must already be stored on those DTOs.
            consultaDebitoBatchService.calcularAcrescimos(debitosConstituidos, formaPagamento, filtro.getDataReferencia());
            LOGGER.info("Read Count: {}. {} registros calculado acréscimo.", stepExecution.getReadCount(), debitosConstituidos.size());
        }
        List<ConsultaDebitoItem> consultaDebitoItems = new ArrayList<>();
        // Produces one output row per constituted item, in query order. A debt with no items gives
        // an empty list.
        debitosConstituidos.forEach(debito -> consultaDebitoItems.add(ConsultaDebitoItem.of(debito, consultaDebito)));

        return consultaDebitoItems;
    }

}
