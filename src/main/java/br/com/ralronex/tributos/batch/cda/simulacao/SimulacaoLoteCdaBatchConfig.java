/*
 * Builds the simulation job. simulacaoLoteCdaStep turns each debt from the reader into a
 * LoteCdaItem in chunks of 20, and then a decider returns a status. Only the status
 * filterValorMinimoCertidao routes to the minimum-value step, which reloads the lot's item ids,
 * passes each to FiltroValorMinimoCdaBatchProcessor and saves what it returns. Any other status
 * ends the job. All four parameters are required.
 */
package br.com.ralronex.tributos.batch.cda.simulacao;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItem;
import br.com.ralronex.tributos.dto.documento.cda.DebitoGeracaoCdaDTO;
import br.com.ralronex.tributos.repository.documento.cda.LoteCdaItemRepository;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.annotation.JobBuilderFactory;
import org.springframework.batch.core.configuration.annotation.StepBuilderFactory;
import org.springframework.batch.core.job.DefaultJobParametersValidator;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Simulation of a CDA lot: the debts of the lot's filter become its items (with their details and
 * people); then, when a minimum certificate value was given, the items below it are removed.
 */
@Configuration
public class SimulacaoLoteCdaBatchConfig {

    /**
     * Shared by both steps: 20 items per read/process/write cycle and commit; for example, 45
     * debts give chunks of 20, 20 and 5.
     */
    static final int DEBITOS_POR_TRANSACAO = 20;

    /**
     * A decider status equal to this string routes to the minimum-value step; the "*" transition
     * catches every other status.
     */
    private static final String FILTER_VALOR_MINIMO_CERTIDAO = "filterValorMinimoCertidao";

    @Bean
    public SimulacaoLoteCdaBatchDecider simulacaoLoteCdaBatchDecider() {
        return new SimulacaoLoteCdaBatchDecider();
    }

    @Bean
    @Qualifier("simulacaoLoteCdaBatchJob")
    public Job simulacaoLoteCdaBatchJob(JobBuilderFactory jobBuilderFactory, SimulacaoLoteCdaJobListener listener,
                                        Step simulacaoLoteCdaStep, Step filtroValorMinimoCdaStep,
                                        SimulacaoLoteCdaBatchDecider simulacaoLoteCdaBatchDecider) {
        // With no optional keys given, the validator checks only that the four required keys are
        // present and does not reject extra ones.
        return jobBuilderFactory.get(JobType.SIMULACAO_LOTE_CDA.getTipo())
                .validator(new DefaultJobParametersValidator(new String[]{"idLote", "entidade", "geracaoLoteCdaDto", "data"}, new String[]{}))
                .listener(listener)
                .start(simulacaoLoteCdaStep)
                .next(simulacaoLoteCdaBatchDecider)
                .on(FILTER_VALOR_MINIMO_CERTIDAO).to(filtroValorMinimoCdaStep)
                .from(simulacaoLoteCdaBatchDecider).on("*").end()
                .end()
                .build();
    }

    @Bean
    public Step simulacaoLoteCdaStep(StepBuilderFactory stepBuilderFactory, SimulacaoLoteCdaBatchReader reader,
                                     SimulacaoLoteCdaBatchProcessor processor, SimulacaoLoteCdaBatchWriter writer) {
        return stepBuilderFactory.get("simulacaoLoteCdaStep")
                .<DebitoGeracaoCdaDTO, LoteCdaItem>chunk(DEBITOS_POR_TRANSACAO)
                .reader(reader)
                .processor(processor)
                .writer(writer)
                .build();
    }

    @Bean
    public Step filtroValorMinimoCdaStep(StepBuilderFactory stepBuilderFactory, FiltroValorMinimoCdaBatchReader reader,
                                         FiltroValorMinimoCdaBatchProcessor processor, LoteCdaItemRepository loteCdaItemRepository) {
        return stepBuilderFactory.get("filtroValorMinimoCdaStep")
                .<Long, LoteCdaItem>chunk(DEBITOS_POR_TRANSACAO)
                .reader(reader)
                .processor(processor)
                .writer(loteCdaItemRepository::saveAll)
                .build();
    }
}
