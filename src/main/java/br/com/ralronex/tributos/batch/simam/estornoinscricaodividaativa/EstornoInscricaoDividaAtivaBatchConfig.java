/*
 * Defines the Estorno Inscrição Dívida Ativa job as a single chunk-oriented step. The reader
 * streams query rows as EstornoDividaAtivaConsultaDTO, the processor turns each row into an
 * EstornoInscricaoCreditoDividaAtiva, and the writer stores the results in chunks of 1000. The job
 * validates its parameters, attaches EstornoInscricaoDividaAtivaJobListener and uses a
 * RunIdIncrementer, so repeated launches with the same parameters still form new job instances.
 */
package br.com.ralronex.tributos.batch.simam.estornoinscricaodividaativa;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.EstornoInscricaoCreditoDividaAtiva;
import br.com.ralronex.tributos.dto.simam.EstornoDividaAtivaConsultaDTO;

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
public class EstornoInscricaoDividaAtivaBatchConfig {

    @Qualifier("estornoInscricaoDividaAtivaBatchJob")
    @Bean
    public Job estornoInscricaoDividaAtivaBatchJob(JobBuilderFactory jobBuilderFactory,
                                                   EstornoInscricaoDividaAtivaJobListener listener,
                                                   Step estornoInscricaoDividaAtivaStep) {

        // Launching without dataInicial, dataFinal or entidade fails validation before the step
        // starts. The reader casts these keys and the processor requires them non-null, so both
        // rely on this check.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[]{"dataInicial", "dataFinal", "entidade"});

        return jobBuilderFactory.get(JobType.SIMAM_ESTORNO_INSCRICAO_DIVIDA_ATIVA.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(estornoInscricaoDividaAtivaStep)
                .build();
    }

    @Bean
    public Step estornoInscricaoDividaAtivaStep(StepBuilderFactory stepBuilderFactory,
                                                EstornoInscricaoDividaAtivaBatchReader reader,
                                                EstornoInscricaoDividaAtivaBatchProcessor processor,
                                                EstornoInscricaoDividaAtivaBatchWriter writer) {

        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

        // With a chunk size of 1000, each transaction covers up to 1000 items, which are processed
        // and then written together. This matches the reader's fetch size.
        return stepBuilderFactory.get("estornoInscricaoDividaAtivaStep")
                .<EstornoDividaAtivaConsultaDTO, EstornoInscricaoCreditoDividaAtiva>chunk(1000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super EstornoDividaAtivaConsultaDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<? super EstornoDividaAtivaConsultaDTO, ? super EstornoInscricaoCreditoDividaAtiva>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super EstornoInscricaoCreditoDividaAtiva>) defaultItemFailureListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }
}
