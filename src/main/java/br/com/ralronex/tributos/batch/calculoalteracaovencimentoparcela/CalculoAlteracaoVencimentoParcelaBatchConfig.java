/*
 * Builds a single-step job. A step-scoped reader lists the ids of the calculation's print-lot
 * items that have a carnê, and the writer applies the due-date changes from the parcelas parameter
 * to each. There is no processor, so each id reaches the writer unchanged. idCalculo and parcelas
 * are required; data is optional.
 */
package br.com.ralronex.tributos.batch.calculoalteracaovencimentoparcela;

import br.com.ralronex.tributos.calculo.repository.CalculoLoteImpressaoItemRepository;
import br.com.ralronex.tributos.domain.JobType;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.batch.item.support.ListItemReader;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Due-date change by parcela (job parameters idCalculo and parcelas) of the carnês of a
 * calculation's print lots.
 */
@Configuration
public class CalculoAlteracaoVencimentoParcelaBatchConfig {

    @Bean
    @Qualifier("calculoAlteracaoVencimentoParcelaBatchJob")
    public Job calculoAlteracaoVencimentoParcelaBatchJob(JobBuilderFactory jobBuilderFactory,
                                                         CalculoAlteracaoVencimentoParcelaJobListener listener,
                                                         Step calculoAlteracaoVencimentoParcelaStep) {
        // Because optional keys are listed, any parameter key besides idCalculo, parcelas and data
        // makes the launch fail validation.
        return jobBuilderFactory.get(JobType.CALCULO_ALTERACAO_VENCIMENTO_PARCELA.getTipo())
                .validator(new DefaultJobParametersValidator(new String[]{"idCalculo", "parcelas"}, new String[]{"data"}))
                .listener(listener)
                .start(calculoAlteracaoVencimentoParcelaStep)
                .build();
    }

    /**
     * Step scope delays creating this reader until a step starts, when jobParameters can be
     * resolved; the id query runs then, once per step execution.
     */
    @Bean
    @StepScope
    public ListItemReader<Long> calculoAlteracaoVencimentoParcelaBatchReader(
            CalculoLoteImpressaoItemRepository calculoLoteImpressaoItemRepository,
            @Value("#{jobParameters['idCalculo']}") Long idCalculo) {
        // ListItemReader hands out the ids in the order the repository returned them, then null
        // when they are used up.
        return new ListItemReader<>(calculoLoteImpressaoItemRepository.findIdsComCarneByCalculoId(idCalculo));
    }

    @Bean
    public Step calculoAlteracaoVencimentoParcelaStep(StepBuilderFactory stepBuilderFactory,
                                                      ListItemReader<Long> calculoAlteracaoVencimentoParcelaBatchReader,
                                                      CalculoAlteracaoVencimentoParcelaBatchWriter writer) {
        return stepBuilderFactory.get("calculoAlteracaoVencimentoParcelaStep")
                .<Long, Long>chunk(1)
                .reader(calculoAlteracaoVencimentoParcelaBatchReader)
                .writer(writer)
                .build();
    }
}
