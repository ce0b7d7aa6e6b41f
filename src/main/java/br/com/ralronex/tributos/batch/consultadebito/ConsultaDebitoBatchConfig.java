/*
 * Builds a one-step job. ConsultaDebitoBatchReader supplies Long ids, the processor maps each to a
 * list of ConsultaDebitoItem, and the writer gets chunks of those lists. Process failures are
 * logged through a DefaultItemFailureListener. idConsulta, filtro and entidade are required, data
 * is optional, and any other key fails validation.
 */
package br.com.ralronex.tributos.batch.consultadebito;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.ConsultaDebitoItem;
import br.com.ralronex.tributos.domain.JobType;

import java.util.List;

import org.springframework.batch.core.ItemProcessListener;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Debt query (ConsultaDebito idConsulta): the items of each constituted debt matching the filter
 * are written, with acréscimos recalculated when the filter asks.
 */
@Configuration
public class ConsultaDebitoBatchConfig {

    @Bean
    @Qualifier("consultaDebitoBatchJob")
    public Job consultaDebitoBatchJob(JobBuilderFactory jobBuilderFactory, ConsultaDebitoJobListener listener, Step consultaDebitoStep) {
        return jobBuilderFactory.get(JobType.CONSULTA_DEBITO.getTipo())
                .validator(new DefaultJobParametersValidator(new String[]{"idConsulta", "filtro", "entidade"}, new String[]{"data"}))
                .listener(listener)
                .start(consultaDebitoStep)
                .build();
    }

    @Bean
    @SuppressWarnings("unchecked")
    public Step consultaDebitoStep(StepBuilderFactory stepBuilderFactory, ConsultaDebitoBatchReader reader,
                                   ConsultaDebitoBatchProcessor processor, ConsultaDebitoBatchWriter writer) {
        return stepBuilderFactory.get("consultaDebitoStep")
                .<Long, List<ConsultaDebitoItem>>chunk(10)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemProcessListener<Long, List<ConsultaDebitoItem>>) new DefaultItemFailureListener())
                .build();
    }
}
