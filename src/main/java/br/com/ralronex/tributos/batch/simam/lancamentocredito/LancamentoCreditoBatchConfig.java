/*
 * Wires the credit-launch job as a single chunked step. LancamentoCreditoBatchReader reads the
 * parcels, LancamentoCreditoBatchProcessor turns each into a LancamentoCreditoTributo, and
 * LancamentoCreditoBatchWriter saves each chunk. The job checks its parameters first and registers
 * a job listener. The step registers one failure listener for read, process and write events.
 */
package br.com.ralronex.tributos.batch.simam.lancamentocredito;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.LancamentoCreditoTributo;
import br.com.ralronex.tributos.dto.simam.LancamentoCreditoConsultaDTO;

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
public class LancamentoCreditoBatchConfig {

    @Qualifier("lancamentoCreditoBatchJob")
    @Bean
    public Job lancamentoCreditoBatchJob(JobBuilderFactory jobBuilderFactory, LancamentoCreditoJobListener listener, Step lancamentoCreditoStep) {
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // A launch missing entidade, dataInicial or dataFinal is rejected before any step runs.
        // The processor's beforeStep requires all three.
        validator.setRequiredKeys(new String[]{"entidade", "dataInicial", "dataFinal"});
        return jobBuilderFactory.get(JobType.SIMAM_LANCAMENTO_CREDITO.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(lancamentoCreditoStep)
                .build();
    }

    @Bean
    public Step lancamentoCreditoStep(StepBuilderFactory stepBuilderFactory, LancamentoCreditoBatchReader reader,
                                      LancamentoCreditoBatchProcessor processor, LancamentoCreditoBatchWriter writer) {
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
        return stepBuilderFactory.get("lancamentoCreditoStep")
                .<LancamentoCreditoConsultaDTO, LancamentoCreditoTributo>chunk(1000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super LancamentoCreditoConsultaDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<? super LancamentoCreditoConsultaDTO, ? super LancamentoCreditoTributo>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super LancamentoCreditoTributo>) defaultItemFailureListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }
}
