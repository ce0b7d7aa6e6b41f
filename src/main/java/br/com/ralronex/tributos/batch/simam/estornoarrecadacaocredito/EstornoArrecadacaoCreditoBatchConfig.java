/*
 * Defines the job that reverses credit collections. It has one chunk-oriented step that reads
 * consulta DTOs, turns them into reversal entities in the processor and hands them to the writer.
 * The job is named from JobType and requires three parameters. It runs a listener around the job
 * and has a RunIdIncrementer for repeat launches.
 */
package br.com.ralronex.tributos.batch.simam.estornoarrecadacaocredito;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.EstornoTipoArrecadacaoCredito;
import br.com.ralronex.tributos.dto.simam.EstornoArrecadacaoCreditoConsultaDTO;

import org.springframework.batch.core.ItemProcessListener;
import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.ItemWriteListener;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.batch.core.job.builder.JobBuilder;
import org.springframework.batch.core.launch.support.RunIdIncrementer;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EstornoArrecadacaoCreditoBatchConfig {

    @Qualifier(value = "estornoArrecadacaoCreditoBatchJob")
    @Bean
    public Job estornoArrecadacaoCreditoBatchJob(JobBuilderFactory jobBuilderFactory, EstornoArrecadacaoCreditoJobListener listener,
                                                  Step estornoArrecadacaoCreditoStep) {
        final DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // A launch without dataInicial, dataFinal or entidade is rejected before the job starts.
        // No optional keys are set, so other keys are not restricted.
        validator.setRequiredKeys(new String[] { "dataInicial", "dataFinal", "entidade" });
        JobBuilder jobParamBuilder = jobBuilderFactory.get(JobType.SIMAM_ESTORNO_ARRECADACAO_CREDITO.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer());
        return jobParamBuilder
                .start(estornoArrecadacaoCreditoStep)
                .build();
    }

    @Bean
    public Step estornoArrecadacaoCreditoStep(StepBuilderFactory stepBuilderFactory, EstornoArrecadacaoCreditoBatchReader reader,
                                               EstornoArrecadacaoCreditoBatchProcessor processor, EstornoArrecadacaoCreditoBatchWriter writer) {
        // A single listener instance is registered under three listener interfaces. Each cast
        // selects the matching listener overload on the step builder.
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
        return stepBuilderFactory.get("estornoArrecadacaoCreditoStep")
                .<EstornoArrecadacaoCreditoConsultaDTO, EstornoTipoArrecadacaoCredito>chunk(1000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super EstornoArrecadacaoCreditoConsultaDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<? super EstornoArrecadacaoCreditoConsultaDTO, ? super EstornoTipoArrecadacaoCredito>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super EstornoTipoArrecadacaoCredito>) defaultItemFailureListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }
}
