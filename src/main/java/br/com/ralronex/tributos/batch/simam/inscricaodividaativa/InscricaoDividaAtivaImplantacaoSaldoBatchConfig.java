/*
 * Wires the balance-implantation variant of the debt-registration job: one job with one chunked
 * step. The job checks its parameters, attaches the start and end notification listener, and uses
 * a run id incrementer. The step reads rows with the implantation reader, passes them through the
 * shared processor, and hands them to the shared writer in chunks of 1000. One failure listener is
 * registered for read, process and write events.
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
public class InscricaoDividaAtivaImplantacaoSaldoBatchConfig {

    @Qualifier("inscricaoDividaAtivaImplantacaoSaldoBatch")
    @Bean
    public Job inscricaoDividaAtivaImplantacaoSaldoJob(
            JobBuilderFactory jobBuilderFactory,
            InscricaoDividaAtivaImplantacaoSaldoJobListener listener,
            Step inscricaoDividaAtivaImplantacaoSaldoStep
    ) {
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // The job is rejected before starting unless all four keys are present. The writer only
        // enters implantation mode when implantacaoSaldo equals the string true.
        validator.setRequiredKeys(new String[]{"idControle", "exercicio", "entidade", "implantacaoSaldo"});
        return jobBuilderFactory
                .get(JobType.SIMAM_INSCRICAO_DIVIDA_ATIVA_IMPLANTACAO_SALDO.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(inscricaoDividaAtivaImplantacaoSaldoStep)
                .build();
    }

    @Bean
    public Step inscricaoDividaAtivaImplantacaoSaldoStep(
            StepBuilderFactory stepBuilderFactory,
            InscricaoDividaAtivaImplantacaoSaldoBatchReader reader,
            InscricaoDividaAtivaBatchProcessor processor,
            InscricaoDividaAtivaBatchWriter writer
    ) {
        DefaultItemFailureListener defaultItemFailureListener = new DefaultItemFailureListener();
        return stepBuilderFactory.get("inscricaoDividaAtivaImplantacaoSaldoStep")
                .<InscricaoCreditoDividaAtivaConsultaDTO, InscricaoCreditoDividaAtivaConsultaDTO>chunk(1000)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .listener((ItemReadListener<? super InscricaoCreditoDividaAtivaConsultaDTO>) defaultItemFailureListener)
                .listener((ItemProcessListener<? super InscricaoCreditoDividaAtivaConsultaDTO,InscricaoCreditoDividaAtivaConsultaDTO>) defaultItemFailureListener)
                .listener((ItemWriteListener<? super InscricaoCreditoDividaAtivaConsultaDTO>) defaultItemFailureListener)
                .allowStartIfComplete(Boolean.TRUE)
                .build();
    }

}
