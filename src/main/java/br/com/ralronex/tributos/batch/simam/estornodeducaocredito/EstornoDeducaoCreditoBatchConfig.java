/*
 * Wires the SIM-AM credit-deduction reversal batch. A job checks its parameters and runs one
 * chunked step. In that step a JDBC cursor reader feeds query rows to a processor, which turns
 * each row into one of three link entities, and a writer saves them in groups. The step-scoped
 * reader and processor both read the job parameters dataInicial, dataFinal and entidade.
 */
package br.com.ralronex.tributos.batch.simam.estornodeducaocredito;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.EstornoTipoDeducaoCredito;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoCreditoConsultaDTO;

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
public class EstornoDeducaoCreditoBatchConfig {

    @Qualifier("estornoDeducaoCreditoBatchJob")
    @Bean
    public Job estornoDeducaoCreditoBatchJob(final JobBuilderFactory jobBuilderFactory,
                                             final EstornoDeducaoCreditoJobListener listener,
                                             final Step estornoDeducaoCreditoStep) {

        // A launch missing any of these three keys is rejected before it starts; the reader and
        // processor read exactly these parameters.
        final DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        validator.setRequiredKeys(new String[] { "dataInicial", "dataFinal", "entidade"});

        // The job name comes from the job type enum. The run-id incrementer adds a fresh run.id on
        // each launch, so the same dates and entidade can run again as a new job instance.
        return jobBuilderFactory.get(JobType.SIMAM_ESTORNO_DEDUCAO_CREDITO_NAO_INSCRITO_EM_DA.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(estornoDeducaoCreditoStep)
                .build();
    }

    @Bean
    public Step estornoDeducaoCreditoStep(final StepBuilderFactory stepBuilderFactory,
                                          final EstornoDeducaoCreditoBatchReader reader,
                                          final EstornoDeducaoCreditoBatchProcessor processor,
                                          final EstornoDeducaoCreditoBatchWriter writer) {
        final var defaultItemFailureListener = new DefaultItemFailureListener();
        // Each chunk reads and processes up to 1000 rows, then hands them to the writer as one
        // list in one transaction. The single failure listener is registered three times, with
        // each cast choosing the read, process or write overload. allowStartIfComplete lets the
        // step run again after a completed execution.
        return stepBuilderFactory.get("estornoDeducaoCreditoStep")
                .<EstornoDeducaoCreditoConsultaDTO, EstornoTipoDeducaoCredito>chunk(1000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super EstornoDeducaoCreditoConsultaDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<? super EstornoDeducaoCreditoConsultaDTO, ? super EstornoTipoDeducaoCredito>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super EstornoTipoDeducaoCredito>) defaultItemFailureListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }

}
