/*
 * Wires the SIM-AM deduction export job as the same reader, processor and writer pipeline as the
 * collection job. It uses DeducaoCreditoBatchReader, DeducaoCreditoBatchProcessor and
 * DeducaoCreditoBatchWriter in chunks of one thousand.
 */
package br.com.ralronex.tributos.batch.simam.deducaocredito;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.TipoDeducaoCredito;
import br.com.ralronex.tributos.dto.simam.DeducaoCreditoConsultaDTO;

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
public class DeducaoCreditoBatchConfig {

    @Qualifier("deducaoCreditoBatchJob")
    @Bean
    public Job deducaoCreditoBatchJob(JobBuilderFactory jobBuilderFactory, DeducaoCreditoJobListener listener, Step deducaoCreditoStep) {
        // entidade, dataInicial and dataFinal must each be present. Only required keys are set, so
        // run.id from RunIdIncrementer and any other extra keys pass validation.
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[]{"entidade", "dataInicial", "dataFinal"});
        // The tipo of SIMAM_DEDUCAO_CREDITO_NAO_INSCRITO_EM_DA becomes the job's name.
        return jobBuilderFactory.get(JobType.SIMAM_DEDUCAO_CREDITO_NAO_INSCRITO_EM_DA.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(deducaoCreditoStep)
                .build();
    }

    @Bean
    public Step deducaoCreditoStep(StepBuilderFactory stepBuilderFactory, DeducaoCreditoBatchReader reader,
                                   DeducaoCreditoBatchProcessor processor, DeducaoCreditoBatchWriter writer) {
        // A single listener instance is registered for read, process and write failures; each cast
        // selects one listener() overload.
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
        // A thousand items are processed before the writer receives them in one call and one
        // transaction. allowStartIfComplete lets the step run again in its job instance even after
        // it has completed.
        return stepBuilderFactory.get("deducaoCreditoStep")
                .<DeducaoCreditoConsultaDTO, TipoDeducaoCredito>chunk(1000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super DeducaoCreditoConsultaDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<? super DeducaoCreditoConsultaDTO, ? super TipoDeducaoCredito>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super TipoDeducaoCredito>) defaultItemFailureListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }
}
