/*
 * Wires a one-step job. A step-scoped reader lists print-lot item ids of the calculation, the
 * processor generates each carnê into a CalculoLoteImpressaoItemDTO, and the writer logs it.
 * Failures are logged by a DefaultItemFailureListener. idCalculo is required; data and
 * processarApenasCarneComErro are optional.
 */
package br.com.ralronex.tributos.batch.calculoloteimpressaogeracaocarne;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.calculo.dto.CalculoLoteImpressaoItemDTO;
import br.com.ralronex.tributos.calculo.repository.CalculoLoteImpressaoItemRepository;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.enums.SituacaoCarne;

import org.springframework.batch.core.ItemProcessListener;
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
 * Carnês of a calculation (idCalculo): one for each item of its print lots, or only for the items
 * whose carnê failed when processarApenasCarneComErro is "true".
 */
@Configuration
public class CalculoGeracaoCarneBatchConfig {

    @Bean
    @Qualifier("calculoGeracaoCarneBatchJob")
    public Job calculoGeracaoCarneBatchJob(JobBuilderFactory jobBuilderFactory, CalculoGeracaoCarneJobListener listener,
                                           Step calculoGeracaoCarneStep) {
        return jobBuilderFactory.get(JobType.CALCULO_GERACAO_CARNE.getTipo())
                .validator(new DefaultJobParametersValidator(new String[]{"idCalculo"}, new String[]{"data", "processarApenasCarneComErro"}))
                .listener(listener)
                .start(calculoGeracaoCarneStep)
                .build();
    }

    @Bean
    @StepScope
    public ListItemReader<Long> calculoGeracaoCarneBatchReader(CalculoLoteImpressaoItemRepository calculoLoteImpressaoItemRepository,
                                                               @Value("#{jobParameters['idCalculo']}") Long idCalculo,
                                                               @Value("#{jobParameters['processarApenasCarneComErro']}") String apenasComErro) {
        // Boolean.parseBoolean yields true only for "true", ignoring case; an absent or other
        // value gives false, so all items are read. The ERRO situacao is passed to the query along
        // with the flag.
        return new ListItemReader<>(calculoLoteImpressaoItemRepository.findIdsByCalculoId(idCalculo, Boolean.parseBoolean(apenasComErro),
                SituacaoCarne.ERRO));
    }

    @Bean
    @SuppressWarnings("unchecked")
    public Step calculoGeracaoCarneStep(StepBuilderFactory stepBuilderFactory, ListItemReader<Long> calculoGeracaoCarneBatchReader,
                                        CalculoGeracaoCarneBatchProcessor processor, CalculoGeracaoCarneBatchWriter writer) {
        return stepBuilderFactory.get("calculoGeracaoCarneStep")
                .<Long, CalculoLoteImpressaoItemDTO>chunk(1)
                .reader(calculoGeracaoCarneBatchReader)
                .processor(processor)
                .writer(writer)
                .listener((ItemProcessListener<Long, CalculoLoteImpressaoItemDTO>) new DefaultItemFailureListener())
                .build();
    }
}
