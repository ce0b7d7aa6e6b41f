/*
 * Defines the Spring Batch job that runs two injected steps in sequence: the credit posting step
 * first, then the debt inscription step, each picked by bean qualifier. The job rejects launches
 * that lack the entidade and exercicio parameters, and it reports its start and end through the
 * listener.
 */
package br.com.ralronex.tributos.batch.simam.implantacaosaldomovimentacaomensal;

import br.com.ralronex.tributos.domain.JobType;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.batch.core.launch.support.RunIdIncrementer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ImplantacaoSaldoMovimentacaoMensalBatchConfig {

    @Qualifier("lancamentoCreditoImplantacaoSaldoStep")
    @Autowired
    private Step lancamentoCreditoImplantacaoSaldoStep;

    @Qualifier("inscricaoDividaAtivaImplantacaoSaldoStep")
    @Autowired
    private Step inscricaoDividaAtivaImplantacaoSaldoStep;

    @Bean
    public Job implantacaoSaldoMovimentacaoMensalBatchJob(JobBuilderFactory jobBuilderFactory, ImplantacaoSaldoMovimentacaoMensalJobListener listener) {

        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // The listener also reads both keys with requireNonNull, so this check makes a missing key
        // fail at validation rather than inside the listener.
        validator.setRequiredKeys(new String[] {"entidade", "exercicio"});

        final Job ImplantacaoSaldoMovimentacaoMensalJob =
                jobBuilderFactory.get(JobType.SIMAM_IMPLANTACAO_SALDO_MOVIMENTACAO_MENSAL.getTipo())
                        .validator(validator)
                        .listener(listener)
                        .incrementer(new RunIdIncrementer())
                        .start(lancamentoCreditoImplantacaoSaldoStep)
                        .next(inscricaoDividaAtivaImplantacaoSaldoStep)
                        .build();
        return ImplantacaoSaldoMovimentacaoMensalJob;
    }

}
