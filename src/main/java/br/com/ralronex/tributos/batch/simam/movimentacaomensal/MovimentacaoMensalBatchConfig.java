/*
 * Defines the monthly-movement batch job as one linear chain of fourteen steps, each injected by
 * bean name. The first seven steps are followed by their seven estorno counterparts, in the same
 * order. Before launch, the job checks that entidade, dataInicial and dataFinal are present.
 * MovimentacaoMensalJobListener sends notifications around the whole run.
 */
package br.com.ralronex.tributos.batch.simam.movimentacaomensal;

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
public class MovimentacaoMensalBatchConfig {

    /**
     * Each step field is filled by exact bean name through Qualifier. Autowired is required by
     * default, so the application context fails to start if no bean has that name.
     */
    @Autowired
    @Qualifier("lancamentoCreditoStep")
    private Step lancamentoCreditoStep;

    @Autowired
    @Qualifier("deducaoCreditoStep")
    private Step deducaoCreditoStep;

    @Autowired
    @Qualifier("atualizacaoCreditoStep")
    private Step atualizacaoCreditoStep;

    @Autowired
    @Qualifier("inscricaoDividaAtivaStep")
    private Step inscricaoDividaAtivaStep;

    @Autowired
    @Qualifier("deducaoCreditoDividaAtivaStep")
    private Step deducaoCreditoDividaAtivaStep;

    @Autowired
    @Qualifier("atualizacaoMonetariaCreditoDAStep")
    private Step atualizacaoMonetariaCreditoDAStep;

    @Autowired
    @Qualifier("arrecadacaoCreditoStep")
    private Step arrecadacaoCreditoStep;

    @Autowired
    @Qualifier("estornoLancamentoCreditoStep")
    private Step estornoLancamentoCreditoStep;

    @Autowired
    @Qualifier("estornoDeducaoCreditoStep")
    private Step estornoDeducaoCreditoStep;

    @Autowired
    @Qualifier("estornoAtualizacaoCreditoStep")
    private Step estornoAtualizacaoCreditoStep;

    @Autowired
    @Qualifier("estornoInscricaoDividaAtivaStep")
    private Step estornoInscricaoDividaAtivaStep;

    @Autowired
    @Qualifier("estornoDeducaoCreditoDividaAtivaStep")
    private Step estornoDeducaoCreditoDividaAtivaStep;

    @Autowired
    @Qualifier("estornoAtualizacaoMonetariaCreditoDAStep")
    private Step estornoAtualizacaoMonetariaCreditoDAStep;

    @Autowired
    @Qualifier("estornoArrecadacaoCreditoStep")
    private Step estornoArrecadacaoCreditoStep;

    /**
     * Spring injects the builder factory and the listener as parameters of this bean method.
     */
    @Bean
    public Job movimentacaoMensalBatchJob(JobBuilderFactory jobBuilderFactory, MovimentacaoMensalJobListener listener) {
        DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
        // Only presence is checked. A launch missing any of these three keys is rejected with
        // JobParametersInvalidException before any step or listener runs. Extra keys are accepted
        // because no optional keys are configured.
        validator.setRequiredKeys(new String[] {"entidade", "dataInicial", "dataFinal"});
        // The job is registered under the enum's tipo string, the same value the listener sends as
        // jobType metadata.
        return jobBuilderFactory.get(JobType.SIMAM_MOVIMENTACAO_MENSAL.getTipo())
                .validator(validator)
                .listener(listener)
                .incrementer(new RunIdIncrementer())
                .start(lancamentoCreditoStep)
                .next(deducaoCreditoStep)
                .next(atualizacaoCreditoStep)
                .next(inscricaoDividaAtivaStep)
                .next(deducaoCreditoDividaAtivaStep)
                .next(atualizacaoMonetariaCreditoDAStep)
                .next(arrecadacaoCreditoStep)
                .next(estornoLancamentoCreditoStep)
                .next(estornoDeducaoCreditoStep)
                .next(estornoAtualizacaoCreditoStep)
                .next(estornoInscricaoDividaAtivaStep)
                .next(estornoDeducaoCreditoDividaAtivaStep)
                .next(estornoAtualizacaoMonetariaCreditoDAStep)
                .next(estornoArrecadacaoCreditoStep)
                .build();
    }


}
