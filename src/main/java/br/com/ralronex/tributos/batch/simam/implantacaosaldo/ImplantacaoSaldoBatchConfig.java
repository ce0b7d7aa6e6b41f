/*
 * Wires the SIM-AM balance implantation job as a single chunked step: ImplantacaoSaldoBatchReader
 * reads rows, ImplantacaoSaldoBatchProcessor turns each into an ImplantacaoSaldoItem, and
 * ImplantacaoSaldoBatchWriter stores them. The job checks its parameters before it runs, and
 * ImplantacaoSaldoJobListener runs around the step to link the run to its control record and to
 * send notifications.
 */
package br.com.ralronex.tributos.batch.simam.implantacaosaldo;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.ImplantacaoSaldoItem;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoConsultaDTO;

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
public class ImplantacaoSaldoBatchConfig {

    @Qualifier("implantacaoSaldoBatchJob")
    @Bean
    public Job implantacaoSaldoBatchJob(
            JobBuilderFactory jobBuilderFactory,
            ImplantacaoSaldoJobListener listener,
            Step implantacaoSaldoStep) {

        final DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // A launch that lacks any of these four keys is rejected before the listener or the step
        // runs.
        validator.setRequiredKeys(new String[]{ "entidade", "exercicio", "dataFinal", "idControle" });

        return jobBuilderFactory.get(JobType.SIMAM_IMPLANTACAO_SALDO.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(implantacaoSaldoStep)
                .build();
    }

    @Bean
    public Step implantacaoSaldoStep(
            StepBuilderFactory stepBuilderFactory,
            ImplantacaoSaldoBatchReader reader,
            ImplantacaoSaldoBatchProcessor processor,
            ImplantacaoSaldoBatchWriter writer) {
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
        return stepBuilderFactory.get("implantacaoSaldoStep")
                .<ImplantacaoSaldoConsultaDTO, ImplantacaoSaldoItem>chunk(1_000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<ImplantacaoSaldoConsultaDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<ImplantacaoSaldoConsultaDTO, ImplantacaoSaldoItem>) defaultItemFailureListener)
                .listener((ItemWriteListener<ImplantacaoSaldoItem>) defaultItemFailureListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }

}
