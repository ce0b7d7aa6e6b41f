/*
 * Wires the job that generates deductions for debts in active collection. Its one step reads rows
 * with the cursor reader, turns each into a deduction link entity in the processor and passes
 * chunks to the writer. The job listener and a shared item-failure listener observe the run. The
 * job validates its parameters before starting and gets a new run id on each launch.
 */
package br.com.ralronex.tributos.batch.simam.deducaocredito.dividaativa;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.TipoDeducaoDividaAtiva;
import br.com.ralronex.tributos.dto.simam.DeducaoCreditoDividaAtivaConsultaDTO;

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
public class DeducaoCreditoDividaAtivaBatchConfig {

    @Qualifier(value = "deducaoCreditoDividaAtivaBatchJob")
    @Bean
    public Job deducaoCreditoDividaAtivaBatchJob(JobBuilderFactory jobBuilderFactory,
                                                 DeducaoCreditoDividaAtivaJobListener listener, Step deducaoCreditoDividaAtivaStep) {
        // Requires entidade, dataInicial and dataFinal; because the optional list is empty, extra
        // keys such as the run id added by RunIdIncrementer are not rejected.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator(new String[]{"entidade", "dataInicial", "dataFinal"}, new String[]{});
        return jobBuilderFactory.get(JobType.SIMAM_DEDUCAO_CREDITO_DIVIDA_ATIVA.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(deducaoCreditoDividaAtivaStep)
                .build();
    }

    @Bean
    public Step deducaoCreditoDividaAtivaStep(StepBuilderFactory stepBuilderFactory,
                                              DeducaoCreditoDividaAtivaBatchReader reader,
                                              DeducaoCreditoDividaAtivaBatchProcessor processor,
                                              DeducaoCreditoDividaAtivaBatchWriter writer) {
        final DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
        return stepBuilderFactory
                .get("deducaoCreditoDividaAtivaStep")
                .<DeducaoCreditoDividaAtivaConsultaDTO, TipoDeducaoDividaAtiva>chunk(1000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super DeducaoCreditoDividaAtivaConsultaDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<? super DeducaoCreditoDividaAtivaConsultaDTO, ? super TipoDeducaoDividaAtiva>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super TipoDeducaoDividaAtiva>) defaultItemFailureListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }
}
