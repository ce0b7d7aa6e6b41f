/*
 * Declares the debt inscription job and its single chunk step. The step reads rows with the JDBC
 * cursor reader, computes corrected values in the processor and passes them to the writer. The
 * step-scoped reader and processor read the job parameters that are validated here.
 */
package br.com.ralronex.tributos.batch.simam.inscricaodividaativa;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.simam.InscricaoCreditoDividaAtivaConsultaDTO;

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
public class InscricaoDividaAtivaBatchConfig {

  @Qualifier("inscricaoDividaAtivaBatchJob")
  @Bean
  public Job inscricaoDividaAtivaBatchJob(JobBuilderFactory jobBuilderFactory, InscricaoDividaAtivaJobListener listener,
      Step inscricaoDividaAtivaStep) {

    DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
    // Only these three keys are checked. The processor also requires dataReferencia, and it fails
    // at step start through requireNonNull if that parameter is absent.
    validator.setRequiredKeys(new String[] { "dataInicial", "dataFinal", "entidade" });

    return jobBuilderFactory.get(JobType.SIMAM_INSCRICAO_DIVIDA_ATIVA.getTipo()).validator(validator)
        .listener(listener).incrementer(new RunIdIncrementer()).start(inscricaoDividaAtivaStep).build();
  }

  @Bean
  public Step inscricaoDividaAtivaStep(StepBuilderFactory stepBuilderFactory, InscricaoDividaAtivaBatchReader reader,
      InscricaoDividaAtivaBatchProcessor processor, InscricaoDividaAtivaBatchWriter writer) {

    final DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

    // Each transaction reads, processes and writes up to 1000 items, the same number the reader
    // uses as its JDBC fetch size. The same failure listener is passed three times, and each cast
    // picks the read, process or write listener overload, so it is registered for all three
    // phases. allowStartIfComplete makes a restart of the job run this step again even if it
    // completed before.
    return stepBuilderFactory.get("inscricaoDividaAtivaStep").<InscricaoCreditoDividaAtivaConsultaDTO, InscricaoCreditoDividaAtivaConsultaDTO>chunk(
        1000).reader(reader).processor(processor).writer(writer).listener(
            (ItemReadListener<? super InscricaoCreditoDividaAtivaConsultaDTO>) defaultItemFailureListener).listener(
                (ItemProcessListener<? super InscricaoCreditoDividaAtivaConsultaDTO, ? super InscricaoCreditoDividaAtivaConsultaDTO>) defaultItemFailureListener).listener(
                    (ItemWriteListener<? super InscricaoCreditoDividaAtivaConsultaDTO>) defaultItemFailureListener).allowStartIfComplete(
                        Boolean.TRUE)
        .build();
  }

}
