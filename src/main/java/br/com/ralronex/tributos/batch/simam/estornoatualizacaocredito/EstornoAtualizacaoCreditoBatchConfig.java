/*
 * Wires the Estorno Atualização de Crédito job as a single chunk-oriented step. The step reads
 * consultation rows, turns each into an EstornoTipoAtualizacaoCredito through the processor, and
 * writes them in batches. Launch parameters are validated before the job runs. The job listener
 * observes the whole execution, while one shared failure listener observes each item stage.
 */
package br.com.ralronex.tributos.batch.simam.estornoatualizacaocredito;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.EstornoTipoAtualizacaoCredito;
import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoCreditoConsultaDTO;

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
public class EstornoAtualizacaoCreditoBatchConfig {

    @Bean
    @Qualifier("estornoAtualizacaoCreditoBatchJob")
    public Job estornoAtualizacaoCreditoBatchJob(JobBuilderFactory jobBuilderFactory,
                                                 EstornoAtualizacaoCreditoJobListener listener,
                                                 Step estornoAtualizacaoCreditoStep) {

        // All four keys are required, and a launch missing any of them is rejected. Because the
        // optional list is empty, extra keys are still accepted, such as the run.id that
        // RunIdIncrementer adds.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator(
                new String[] {"entidade", "dataInicial", "dataFinal", "exercicio"}, new String[] {}
        );

        return jobBuilderFactory.get(JobType.SIMAM_ESTORNO_ATUALIZACAO_CREDITO.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(estornoAtualizacaoCreditoStep)
                .build();

    }

    @Bean
    public Step estornoAtualizacaoCreditoStep(StepBuilderFactory stepBuilderFactory,
                                              EstornoAtualizacaoCreditoBatchReader reader,
                                              EstornoAtualizacaoCreditoBatchProcessor processor,
                                              EstornoAtualizacaoCreditoBatchWriter writer) {
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
        return stepBuilderFactory.get("estornoAtualizacaoCreditoStep")
                .<EstornoAtualizacaoCreditoConsultaDTO, EstornoTipoAtualizacaoCredito>chunk(1000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<EstornoAtualizacaoCreditoConsultaDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<? super EstornoAtualizacaoCreditoConsultaDTO, ? super EstornoTipoAtualizacaoCredito>) defaultItemFailureListener)
                .listener((ItemWriteListener<EstornoTipoAtualizacaoCredito>) defaultItemFailureListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }
}
