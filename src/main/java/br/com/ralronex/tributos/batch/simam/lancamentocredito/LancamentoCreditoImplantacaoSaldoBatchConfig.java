/*
 * Wires the Spring Batch job that turns the items of one balance-implantation control into
 * credit-entry links. The job validates its parameters and runs the listener around a single chunk
 * step. That step passes rows from the cursor reader through the processor to the writer. The job
 * name comes from the JobType enum, and entidade, exercicio and idControle must be present because
 * the step-scoped reader and processor read them when the step starts.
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
public class LancamentoCreditoImplantacaoSaldoBatchConfig {

  @Bean
  @Qualifier("lancamentoCreditoImplantacaoSaldoBatchJob")
  public Job lancamentoCreditoImplantacaoSaldoBatchJob(final JobBuilderFactory jobBuilderFactory,
                                                       final LancamentoCreditoImplantacaoSaldoJobListener listener,
                                                       final Step lancamentoCreditoImplantacaoSaldoStep) {
    final DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
    // A launch missing any of these three keys fails validation before the step runs; extra keys
    // are accepted because no optional keys are set, which leaves the validator's optional list
    // empty.
    validator.setRequiredKeys(new String[] {
      "entidade",
      "exercicio",
      "idControle"
    });

    return jobBuilderFactory.get(JobType.SIMAM_LANCAMENTO_CREDITO_IMPLANTACAO_SALDO.getTipo())
      .validator(validator)
      .listener(listener)
      .incrementer(new RunIdIncrementer())
      .start(lancamentoCreditoImplantacaoSaldoStep)
      .build();
  }

  @Bean
  public Step lancamentoCreditoImplantacaoSaldoStep(final StepBuilderFactory stepBuilderFactory,
                                                    final LancamentoCreditoImplantacaoSaldoBatchReader reader,
                                                    final LancamentoCreditoImplantacaoSaldoBatchProcessor processor,
                                                    final LancamentoCreditoBatchWriter writer) {

    DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();

    return stepBuilderFactory.get("lancamentoCreditoImplantacaoSaldoStep")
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
