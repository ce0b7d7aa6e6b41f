/*
 * Wires the write-off job. A chunk step reads the lot's line ids, the processor generates each
 * payment, and the writer logs the outcome. A tasklet step then asks the service to close the lot.
 * The steps run in that order, so the closing sees every payment made by the first step. The job
 * parameters entidade, exercicio and lote identify the lot and are required; data is optional.
 */
package br.com.ralronex.tributos.batch.baixaautomatica;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalheId;
import br.com.ralronex.tributos.service.PagamentoLoteService;
import br.com.ralronex.tributos.service.ProcessaPagamentoLoteService;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Automatic write-off of a payment lot (entidade, exercicio, lote): a payment is generated for
 * each validated line, then the lot is closed when no line is left unpaid.
 */
@Configuration
public class BaixaAutomaticaBatchConfig {

    /**
     * Chunk size of the write-off step: ten line ids are read and processed before each write and
     * commit; for example, 25 lines give chunks of 10, 10 and 5.
     */
    static final int LINHAS_POR_TRANSACAO = 10;

    @Bean
    @Qualifier("baixaAutomaticaBatchJob")
    public Job baixaAutomaticaBatchJob(JobBuilderFactory jobBuilderFactory, BaixaAutomaticaJobListener listener,
                                       Step baixaAutomaticaStep, Step fechamentoLoteBaixaAutomaticaStep) {
        // The validator rejects a launch that lacks any of entidade, exercicio or lote, or that
        // carries a key other than those and data, before any step runs.
        return jobBuilderFactory.get(JobType.BAIXA_AUTOMATICA.getTipo())
                .validator(new DefaultJobParametersValidator(new String[]{"entidade", "exercicio", "lote"}, new String[]{"data"}))
                .listener(listener)
                .start(baixaAutomaticaStep)
                .next(fechamentoLoteBaixaAutomaticaStep)
                .build();
    }

    @Bean
    public Step baixaAutomaticaStep(StepBuilderFactory stepBuilderFactory, BaixaAutomaticaBatchReader reader,
                                    BaixaAutomaticaBatchProcessor processor, BaixaAutomaticaBatchWriter writer) {
        return stepBuilderFactory.get("baixaAutomaticaStep")
                .<BaixaAutomaticaDetalheId, BaixaAutomaticaDetalhe>chunk(LINHAS_POR_TRANSACAO)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .build();
    }

    @Bean
    public Step fechamentoLoteBaixaAutomaticaStep(StepBuilderFactory stepBuilderFactory, PagamentoLoteService pagamentoLoteService,
                                                  ProcessaPagamentoLoteService processaPagamentoLoteService) {
        return stepBuilderFactory.get("fechamentoLoteBaixaAutomaticaStep")
                .tasklet((contribution, chunkContext) -> {
                    // The lot is looked up again from the job parameters, because the tasklet
                    // keeps nothing from the chunk step.
                    var parametros = chunkContext.getStepContext().getStepExecution().getJobParameters();
                    processaPagamentoLoteService.fechaLoteSeTodasSequenciasBaixadas(pagamentoLoteService.findByPagamentoLote(
                            parametros.getLong("entidade"), parametros.getLong("exercicio"), parametros.getLong("lote")));
                    // FINISHED makes the tasklet body run once, so the step ends after the single
                    // closing call.
                    return RepeatStatus.FINISHED;
                })
                .build();
    }
}
