/*
 * Defines the debt-generation job for a calculation. The step-scoped reader fetches, once, the ids
 * of the calculation's consistent cadastros without a debit. GeracaoDebitoCalculoBatchProcessor
 * turns each id into a CalculoCadastro for GeracaoDebitoCalculoBatchWriter. Ids are committed ten
 * at a time, so a failure rolls back only the current group.
 */
package br.com.ralronex.tributos.batch.geracaodebitocalculo;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.repository.CalculoCadastroRepository;
import br.com.ralronex.tributos.domain.JobType;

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
 * Debt generation of a calculation (idCalculo) for the entidade: a debit for each consistent
 * cadastro still without one.
 */
@Configuration
public class GeracaoDebitoCalculoBatchConfig {

    @Bean
    @Qualifier("geracaoDebitoCalculoBatchJob")
    public Job geracaoDebitoCalculoBatchJob(JobBuilderFactory jobBuilderFactory, GeracaoDebitoCalculoJobListener listener,
                                            Step geracaoDebitoCalculoStep) {
        // idCalculo and entidade are both required. data is the only optional key, so any other
        // parameter fails validation.
        return jobBuilderFactory.get(JobType.GERACAO_DEBITO_CALCULO.getTipo())
                .validator(new DefaultJobParametersValidator(new String[]{"idCalculo", "entidade"}, new String[]{"data"}))
                .listener(listener)
                .start(geracaoDebitoCalculoStep)
                .build();
    }

    @Bean
    @StepScope
    public ListItemReader<Long> geracaoDebitoCalculoBatchReader(CalculoCadastroRepository calculoCadastroRepository,
                                                                @Value("#{jobParameters['idCalculo']}") Long idCalculo) {
        // The id list is fixed when the step starts: every id in it is processed even if its
        // cadastro's state changes during the run, and cadastros that qualify later are not added.
        return new ListItemReader<>(calculoCadastroRepository.findIdsConsistentesSemDebito(idCalculo, Boolean.TRUE));
    }

    @Bean
    @SuppressWarnings("unchecked")
    public Step geracaoDebitoCalculoStep(StepBuilderFactory stepBuilderFactory, ListItemReader<Long> geracaoDebitoCalculoBatchReader,
                                         GeracaoDebitoCalculoBatchProcessor processor, GeracaoDebitoCalculoBatchWriter writer) {
        // With chunk(10), the processor handles ten ids and the writer then receives their ten
        // results in one call and one transaction. The last chunk may be smaller: 25 ids give
        // chunks of 10, 10 and 5.
        return stepBuilderFactory.get("geracaoDebitoCalculoStep")
                .<Long, CalculoCadastro>chunk(10)
                .reader(geracaoDebitoCalculoBatchReader)
                .processor(processor)
                .writer(writer)
                .listener((ItemProcessListener<Long, CalculoCadastro>) new DefaultItemFailureListener())
                .build();
    }
}
