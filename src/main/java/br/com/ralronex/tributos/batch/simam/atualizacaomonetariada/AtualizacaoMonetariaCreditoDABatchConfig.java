/*
 * Wires the Dívida Ativa monetary update job: a single chunked step that runs the reader, then the
 * processor, then the writer, wrapped by parameter validation and the job listener. The job is
 * registered under the JobType name and uses a RunIdIncrementer. The step writes 1000 items per
 * chunk and shares one failure listener across reading, processing and writing.
 */
package br.com.ralronex.tributos.batch.simam.atualizacaomonetariada;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.TipoAtualizacaoMonetariaCreditoDA;
import br.com.ralronex.tributos.dto.simam.AtualizacaoMonetariaCreditoDAConsultaDTO;

import org.springframework.batch.core.ItemProcessListener;
import org.springframework.batch.core.ItemReadListener;
import org.springframework.batch.core.ItemWriteListener;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.batch.core.launch.support.RunIdIncrementer;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AtualizacaoMonetariaCreditoDABatchConfig {
    @Bean
    @Qualifier("atualizacaoMonetariaCreditoDABatchJob")
    public Job atualizacaoMonetariaCreditoDABatchJob(JobBuilderFactory jobBuilderFactory,
                                                     AtualizacaoMonetariaCreditoDAJobListener listener,
                                                     Step atualizacaoMonetariaCreditoDAStep) {


        // Launches missing any of the four keys fail validation before the job starts; because no
        // optional keys are set, extra keys are still accepted.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();

        validator.setRequiredKeys(new String[]{"dataInicial", "dataFinal", "entidade", "exercicio"});

        Job atualizacaoMonetariaCreditoDAJob = jobBuilderFactory
                .get(JobType.SIMAM_ATUALIZACAO_MONETARIA_CREDITO_DA.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(atualizacaoMonetariaCreditoDAStep)
                .build();

        return atualizacaoMonetariaCreditoDAJob;
    }

    @Bean
    public Step atualizacaoMonetariaCreditoDAStep(StepBuilderFactory stepBuilderFactory,
                                                  AtualizacaoMonetariaCreditoDABatchReader reader,
                                                  AtualizacaoMonetariaCreditoDABatchProcessor processor,
                                                  AtualizacaoMonetariaCreditoDABatchWriter writer) {

        // One listener instance is registered three times, and each cast selects the listener
        // overload for read, process or write errors.
        final DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        return stepBuilderFactory
                .get("atualizacaoMonetariaCreditoDAStep")
                .<AtualizacaoMonetariaCreditoDAConsultaDTO, TipoAtualizacaoMonetariaCreditoDA>chunk(1000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<AtualizacaoMonetariaCreditoDAConsultaDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<? super AtualizacaoMonetariaCreditoDAConsultaDTO, ? super TipoAtualizacaoMonetariaCreditoDA>) defaultItemFailureListener)
                .listener((ItemWriteListener<TipoAtualizacaoMonetariaCreditoDA>) defaultItemFailureListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }
}
