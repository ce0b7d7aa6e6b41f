/*
 * Defines the Spring Batch job and its single step for the SIM-AM reversal of credit entries. The
 * job checks its launch parameters, notifies through EstornoLancamentoCreditoJobListener and runs
 * one chunked step. In that step the step-scoped reader streams
 * EstornoLancamentoCreditoConsultaDTO rows. The processor turns each row into an
 * EstornoDebitoLancamentoCredito, and the writer persists them.
 */
package br.com.ralronex.tributos.batch.simam.estornolancamentocredito;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.EstornoDebitoLancamentoCredito;
import br.com.ralronex.tributos.dto.simam.EstornoLancamentoCreditoConsultaDTO;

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
public class EstornoLancamentoCreditoBatchConfig {

    @Qualifier("estornoLancamentoCreditoBatchJob")
    @Bean
    public Job estornoLancamentoCreditoBatchJob(JobBuilderFactory jobBuilderFactory, EstornoLancamentoCreditoJobListener listener, Step estornoLancamentoCreditoStep) {

        // The launch is rejected with JobParametersInvalidException if any of these three keys is
        // absent. The reader, processor and listener all read them without defaults.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[]{"entidade", "dataInicial", "dataFinal"});

        // RunIdIncrementer adds a run.id parameter when the job is started through its
        // incrementer. That lets the same entity and period be launched again as a new job
        // instance.
        final Job EstornoLancamentoCreditoJob = jobBuilderFactory.get(JobType.SIMAM_ESTORNO_LANCAMENTO_CREDITO.getTipo()).validator(validator).listener(listener).incrementer(new RunIdIncrementer()).start(estornoLancamentoCreditoStep).build();

        return EstornoLancamentoCreditoJob;
    }

    @Bean
    public Step estornoLancamentoCreditoStep(StepBuilderFactory stepBuilderFactory, EstornoLancamentoCreditoBatchReader reader, EstornoLancamentoCreditoBatchProcessor processor, EstornoLancamentoCreditoBatchWriter writer) {

        final DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
        // Chunks of 1000 items are committed together, matching the reader's fetch size.
        // DefaultItemFailureListener is registered three times with casts so that each listener
        // overload (read, process, write) is chosen explicitly. allowStartIfComplete(true) lets
        // the step run again on a restart even after it completed.
        return stepBuilderFactory.get("estornoLancamentoCreditoStep").<EstornoLancamentoCreditoConsultaDTO, EstornoDebitoLancamentoCredito>chunk(1000).reader(reader).processor(processor).writer(writer).listener((ItemReadListener<? super EstornoLancamentoCreditoConsultaDTO>) defaultItemFailureListener).listener((ItemProcessListener<? super EstornoLancamentoCreditoConsultaDTO, ? super EstornoDebitoLancamentoCredito>) defaultItemFailureListener).listener((ItemWriteListener<? super EstornoDebitoLancamentoCredito>) defaultItemFailureListener).allowStartIfComplete(true).build();
    }
}
