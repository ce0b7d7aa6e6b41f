/*
 * Wires the Spring Batch job that builds estorno records for deduções de crédito em dívida ativa.
 * Its single step reads rows with the reader, turns each into an estorno link entity with the
 * processor and hands chunks of them to the writer. The job checks its parameters and reports its
 * start and end through its listener.
 */
package br.com.ralronex.tributos.batch.simam.estornodeducaocredito.dividaativa;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.EstornoTipoDeducaoDividaAtiva;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoCreditoDividaAtivaConsultaDTO;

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
public class EstornoDeducaoCreditoDividaAtivaBatchConfig {

    @Bean
    @Qualifier("estornoDeducaoCreditoDividaAtivaBatchJob")
    public Job estornoDeducaoCreditoDividaAtivaBatchJob(JobBuilderFactory jobBuilderFactory,
                                                        EstornoDeducaoCreditoDividaAtivaJobListener listener,
                                                        Step estornoDeducaoCreditoDividaAtivaStep) {
        // entidade, dataInicial and dataFinal are required, and a launch missing any of them fails
        // validation before the job starts; the reader and processor also read all three.
        final DefaultJobParametersValidator validator = new DefaultJobParametersValidator(new String[]{"entidade", "dataInicial", "dataFinal"}, new String[]{});
        return jobBuilderFactory.get(JobType.SIMAM_ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(estornoDeducaoCreditoDividaAtivaStep)
                .build();
    }

    @Bean
    public Step estornoDeducaoCreditoDividaAtivaStep(StepBuilderFactory stepBuilderFactory,
                                                     EstornoDeducaoCreditoDividaAtivaBatchReader reader,
                                                     EstornoDeducaoCreditoDividaAtivaBatchProcessor processor,
                                                     EstornoDeducaoCreditoDividaAtivaBatchWriter writer) {

        final DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
        return stepBuilderFactory.get("estornoDeducaoCreditoDividaAtivaStep")
                .<EstornoDeducaoCreditoDividaAtivaConsultaDTO, EstornoTipoDeducaoDividaAtiva>chunk(1000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super EstornoDeducaoCreditoDividaAtivaConsultaDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<? super EstornoDeducaoCreditoDividaAtivaConsultaDTO, ? super EstornoTipoDeducaoDividaAtiva>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super EstornoTipoDeducaoDividaAtiva>) defaultItemFailureListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }
}
