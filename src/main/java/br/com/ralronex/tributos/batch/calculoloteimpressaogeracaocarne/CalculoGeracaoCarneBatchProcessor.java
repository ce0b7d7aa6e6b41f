/*
 * Step-scoped processor for carnê generation. It receives print-lot item ids, loads each item, and
 * skips any whose calculation registration already has carnê entity, year and number. Every other
 * item is handed to the service, which generates the carnê and returns the DTO that goes on to the
 * writer. beforeStep stores the StepExecution so that process can log job id, step id and read
 * count. This only works if beforeStep runs before the first item; otherwise stepExecution is
 * still null when process logs.
 */
package br.com.ralronex.tributos.batch.calculoloteimpressaogeracaocarne;

import br.com.ralronex.tributos.calculo.domain.CalculoLoteImpressaoItem;
import br.com.ralronex.tributos.calculo.dto.CalculoLoteImpressaoItemDTO;
import br.com.ralronex.tributos.calculo.service.CalculoLoteImpressaoItemService;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class CalculoGeracaoCarneBatchProcessor
    implements ItemProcessor<Long, CalculoLoteImpressaoItemDTO> {

    private static final Logger LOGGER = LoggerFactory.getLogger(
        CalculoGeracaoCarneBatchProcessor.class);

    /**
     * Set by beforeStep and used only to build the progress log line.
     */
    private StepExecution stepExecution;

    private CalculoLoteImpressaoItemService calculoLoteImpressaoItemService;

    public CalculoGeracaoCarneBatchProcessor(
        CalculoLoteImpressaoItemService calculoLoteImpressaoItemService) {
        this.calculoLoteImpressaoItemService = calculoLoteImpressaoItemService;
    }

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public CalculoLoteImpressaoItemDTO process(Long calculoLoteImpressaoItemId) {
        CalculoLoteImpressaoItem calculoLoteImpressaoItem = calculoLoteImpressaoItemService.findItemById(
            calculoLoteImpressaoItemId);

        // Itens que já possuem carnê gerado são ignorados
        if (Objects.nonNull(calculoLoteImpressaoItem.getCalculoCadastro().getEntidadeCarne())
            && Objects.nonNull(calculoLoteImpressaoItem.getCalculoCadastro().getExercicioCarne())
            && Objects.nonNull(calculoLoteImpressaoItem.getCalculoCadastro().getNumeroCarne())) {
            return null;
        }

        // The read count gives progress within the step, e.g. a line with ReadCount 120 means 120
        // ids have been read so far.
        LOGGER.info("ExecutionId: {}, StepId: {}, ReadCount: {}",
            stepExecution.getJobExecution().getId(),
            stepExecution.getId(),
            stepExecution.getReadCount());

        LOGGER.info("Executando a geração do carnê do item do lote de impressão com id {}",
            calculoLoteImpressaoItemId);
        // The service works by id, not by the entity loaded above; the loaded entity is used only
        // for the skip check.
        return calculoLoteImpressaoItemService.gerarCarneBatch(calculoLoteImpressaoItemId);
    }
}
