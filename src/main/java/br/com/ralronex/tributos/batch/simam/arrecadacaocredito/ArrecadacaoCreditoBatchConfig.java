/*
 * Wires the SIM-AM collection export job. ArrecadacaoCreditoBatchReader streams rows,
 * ArrecadacaoCreditoBatchProcessor attaches each row to its collection, and
 * ArrecadacaoCreditoBatchWriter saves the resulting payment links, one thousand rows per
 * transaction. The same DefaultItemFailureListener instance watches reading, processing and
 * writing.
 */
package br.com.ralronex.tributos.batch.simam.arrecadacaocredito;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.TipoArrecadacaoCredito;
import br.com.ralronex.tributos.dto.simam.ArrecadacaoCreditoConsultaDTO;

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
public class ArrecadacaoCreditoBatchConfig {

    @Qualifier("arrecadacaoCreditoBatchJob")
    @Bean
    public Job arrecadacaoCreditoBatchJob(JobBuilderFactory jobBuilderFactory, ArrecadacaoCreditoJobListener listener, Step arrecadacaoCreditoStep) {
        // Only required keys are set, so extra keys are accepted, including the run.id that
        // RunIdIncrementer adds.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[]{"entidade", "dataInicial", "dataFinal"});
        // RunIdIncrementer lets a launcher that asks for the next parameters start a fresh job
        // instance for the same entidade and period.
        return jobBuilderFactory.get(JobType.SIMAM_ARRECADACAO_CREDITO.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(arrecadacaoCreditoStep)
                .build();
    }

    @Bean
    public Step arrecadacaoCreditoStep(StepBuilderFactory stepBuilderFactory, ArrecadacaoCreditoBatchReader reader,
                                       ArrecadacaoCreditoBatchProcessor processor, ArrecadacaoCreditoBatchWriter writer) {
        // One listener object serves all three roles; each cast picks the matching listener()
        // overload.
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
        // Chunks of 1000 items match the reader's fetch size. allowStartIfComplete lets this step
        // run again in its job instance even after it has completed there.
        return stepBuilderFactory.get("arrecadacaoCreditoStep")
                .<ArrecadacaoCreditoConsultaDTO, TipoArrecadacaoCredito>chunk(1000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super ArrecadacaoCreditoConsultaDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<? super ArrecadacaoCreditoConsultaDTO, ? super TipoArrecadacaoCredito>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super TipoArrecadacaoCredito>) defaultItemFailureListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }
}
