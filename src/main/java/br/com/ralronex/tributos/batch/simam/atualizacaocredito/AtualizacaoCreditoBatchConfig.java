/*
 * Wires the SIM-AM credit update job: a single chunked step reads query rows, the processor turns
 * each row into a link entity, and the writer persists the results. The job validates its
 * parameters, gets a new run id on every launch, and notifies through
 * AtualizacaoCreditoJobListener before and after it runs.
 */
package br.com.ralronex.tributos.batch.simam.atualizacaocredito;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.TipoAtualizacaoCredito;
import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoConsultaDTO;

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
public class AtualizacaoCreditoBatchConfig {

    @Qualifier("atualizacaoCreditoBatchJob")
    @Bean
    public Job atualizacaoCreditoBatchJob(JobBuilderFactory jobBuilderFactory, AtualizacaoCreditoJobListener listener,
                                          Step atualizacaoCreditoStep) {
        // All four keys must be present or the launch is rejected. The empty optional list means
        // extra keys, such as the run.id added by RunIdIncrementer, are not rejected.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator(new String[]{"entidade", "dataInicial", "dataFinal", "exercicio"}, new String[]{});

        return jobBuilderFactory.get(JobType.SIMAM_ATUALIZACAO_CREDITO.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(atualizacaoCreditoStep)
                .build();
    }

    @Bean
    public Step atualizacaoCreditoStep(StepBuilderFactory stepBuilderFactory, AtualizacaoCreditoBatchReader reader,
                                       AtualizacaoCreditoBatchProcessor processor, AtualizacaoCreditoBatchWriter writer) {
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
        // Each chunk reads and processes 1000 items and writes them in one transaction. This
        // matches the reader's fetch size of 1000.
        return stepBuilderFactory.get("atualizacaoCreditoStep")
                .<AtualizacaoCreditoConsultaDTO, TipoAtualizacaoCredito>chunk(1000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super AtualizacaoCreditoConsultaDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<? super AtualizacaoCreditoConsultaDTO, ? super TipoAtualizacaoCredito>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super TipoAtualizacaoCredito>) defaultItemFailureListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }
}
