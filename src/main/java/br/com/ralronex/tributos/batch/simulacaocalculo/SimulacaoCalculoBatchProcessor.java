/*
 * Step-scoped item processor for the calculation simulation, turning each general registration id
 * read by the step into the list of CalculoCadastro results for that registration. It does not
 * load formulas itself: it takes the compiled tributos and the minimum-value exemption parameter
 * from the job execution context, where SimulacaoCalculoJobListener.beforeJob stored them, and
 * only reloads the Calculo from the idCalculo job parameter. beforeStep must run before process,
 * because process reads everything through the captured StepExecution.
 */
package br.com.ralronex.tributos.batch.simulacaocalculo;

import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.service.CalculoService;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class SimulacaoCalculoBatchProcessor implements ItemProcessor<Long, List<CalculoCadastro>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SimulacaoCalculoBatchProcessor.class);

    /**
     * Set by beforeStep; process dereferences it unconditionally, so it must not be called outside
     * a running step.
     */
    private StepExecution stepExecution;

    private final CalculoService calculoService;

    public SimulacaoCalculoBatchProcessor(CalculoService calculoService) {
        this.calculoService = calculoService;
    }

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public List<CalculoCadastro> process(Long idCadastroGeral) {
        LOGGER.info("ExecutionId: {}, StepId: {}, ReadCount: {}.",
                stepExecution.getJobExecution().getId(),
                stepExecution.getId(),
                stepExecution.getReadCount());
        LOGGER.info("Realizando a simulação de cálculo do cadastro geral com ID: {}", idCadastroGeral);


        // Unchecked cast of the list the listener put under "tributos"; the formulas are already
        // compiled, which is why the service method that skips compiling is used below.
        List<CalculoTributo> tributos = (List<CalculoTributo>) stepExecution.getJobExecution()
                .getExecutionContext()
                .get("tributos");

        // Holds null when the listener found no exemption parameter for the exercise, and that
        // null is passed on unchanged.
        String parametroIsencaoValorMinimo = (String) stepExecution.getJobExecution()
                .getExecutionContext()
                .get("parametroIsencaoValorMinimo");

        Long idCalculo = stepExecution.getJobParameters().getLong("idCalculo");
        // The Calculo is looked up again on every process call rather than kept between items.
        Calculo calculo  = calculoService.findOne(idCalculo);

        return calculoService.calcularByCadastroSemCompilarFormulas(calculo, tributos, idCadastroGeral, parametroIsencaoValorMinimo);
    }

}
