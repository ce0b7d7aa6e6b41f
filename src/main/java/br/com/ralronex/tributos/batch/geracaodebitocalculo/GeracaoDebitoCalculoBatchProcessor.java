/*
 * Turns each consistent CalculoCadastro id read by the step into a cadastro with its debit
 * generated, then hands the result to the writer. It loads the cadastro, generates the debit using
 * the entidade job parameter, saves the dynamic calculation fields and returns the updated object.
 * beforeStep must run first, because process reads the stored StepExecution for logging and for
 * the job parameters.
 */
package br.com.ralronex.tributos.batch.geracaodebitocalculo;

import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.service.CalculoCadastroService;
import br.com.ralronex.tributos.calculo.service.CalculoService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class GeracaoDebitoCalculoBatchProcessor implements ItemProcessor<Long, CalculoCadastro> {
    private static final Logger LOGGER = LoggerFactory.getLogger(GeracaoDebitoCalculoBatchProcessor.class);
    private final CalculoService calculoService;
    private final CalculoCadastroService calculoCadastroService;
    private StepExecution stepExecution;

    public GeracaoDebitoCalculoBatchProcessor(CalculoService calculoService,
                                              CalculoCadastroService calculoCadastroService) {
        this.calculoService = calculoService;
        this.calculoCadastroService = calculoCadastroService;
    }

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public CalculoCadastro process(Long idCalculoCadastroConsistente) {
        LOGGER.info("ExecutionId: {}, StepId: {}, ReadCount: {}.",
                stepExecution.getJobExecution().getId(),
                stepExecution.getId(),
                stepExecution.getReadCount());
        LOGGER.info("Realizando a geração de débitos do calculoCadastro com ID: {}", idCalculoCadastroConsistente);

        // Read again for every item; it is a job parameter, so every item in the run gets the same
        // value.
        Long entidade = stepExecution.getJobParameters().getLong("entidade");
        CalculoCadastro calculoCadastro = calculoCadastroService.findOne(idCalculoCadastroConsistente);
        // The returned object replaces the loaded one, and that returned object is what gets
        // passed on below and to the writer.
        calculoCadastro = calculoService.gerarDebitoCadastroConsistente(calculoCadastro, entidade);
        // Runs on the post-generation object, so the saved fields reflect the generated debit.
        calculoService.salvarCamposDinamicosCalculo(calculoCadastro);
        return calculoCadastro;
    }
}
