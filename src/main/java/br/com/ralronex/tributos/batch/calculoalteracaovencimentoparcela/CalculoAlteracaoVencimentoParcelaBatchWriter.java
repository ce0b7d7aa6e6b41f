/*
 * Step-scoped writer: the constructor parses the parcelas job parameter from JSON into a list once
 * per step, beforeStep keeps the StepExecution, and each write passes every print-lot item id,
 * with that same list and execution, to CalculoLoteImpressaoItemService. The execution is handed
 * on so the service can record failures against the step.
 */
package br.com.ralronex.tributos.batch.calculoalteracaovencimentoparcela;

import br.com.ralronex.tributos.calculo.dto.AlteracaoVencimentoParcelaDTO;
import br.com.ralronex.tributos.calculo.service.CalculoLoteImpressaoItemService;
import br.com.ralronex.tributos.exception.JobParameterSerializationException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Changes the due dates of the parcelas (job parameter "parcelas", JSON) in the carnê of each print
 * lot item; a parcela that cannot be changed is recorded as a failure of the step and the others go
 * on.
 */
@Component
@StepScope
public class CalculoAlteracaoVencimentoParcelaBatchWriter implements ItemWriter<Long> {

    private final CalculoLoteImpressaoItemService calculoLoteImpressaoItemService;

    private final List<AlteracaoVencimentoParcelaDTO> parcelas;

    /**
     * Set by beforeStep before the first write; the service receives it with every id.
     */
    private StepExecution stepExecution;

    public CalculoAlteracaoVencimentoParcelaBatchWriter(CalculoLoteImpressaoItemService calculoLoteImpressaoItemService,
                                                        ObjectMapper objectMapper,
                                                        @Value("#{jobParameters['parcelas']}") String parcelas) {
        this.calculoLoteImpressaoItemService = calculoLoteImpressaoItemService;
        try {
            // The TypeReference keeps the element type at runtime, so Jackson builds
            // AlteracaoVencimentoParcelaDTO objects rather than maps.
            this.parcelas = objectMapper.readValue(parcelas, new TypeReference<List<AlteracaoVencimentoParcelaDTO>>() {
            });
        } catch (JsonProcessingException e) {
            // Malformed JSON makes the bean's creation fail, wrapped in
            // JobParameterSerializationException with the Jackson exception as its cause.
            throw new JobParameterSerializationException("Erro ao desserializar as parcelas no parâmetro do job", e);
        }
    }

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public void write(List<? extends Long> idsCalculoLoteImpressaoItem) {
        // With the chunk size of one set in the step, each call normally receives a single id, and
        // the same parcelas list is applied to every item.
        idsCalculoLoteImpressaoItem.forEach(id -> calculoLoteImpressaoItemService.alterarVencimentoParcelas(id, parcelas, stepExecution));
    }
}
