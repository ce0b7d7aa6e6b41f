/*
 * Wires the SIM-AM monetary-update credit reversal job: one chunk-oriented step reads
 * EstornoAtualizacaoMonetariaCreditoDAConsultaDTO rows, the processor turns them into
 * EstornoTipoAtualizacaoCredito items, and the writer persists them. The job is named by its
 * JobType, validates its launch parameters, and reports its start and end through its listener.
 */
package br.com.ralronex.tributos.batch.simam.estornoatualizacaomonetariada;

import br.com.ralronex.tributos.batch.DefaultItemFailureListener;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.simam.EstornoTipoAtualizacaoCredito;
import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoMonetariaCreditoDAConsultaDTO;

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
public class EstornoAtualizacaoMonetariaCreditoDABatchConfig {

	@Bean
	@Qualifier("estornoAtualizacaoMonetariaCreditoDABatchJob")
	public Job estornoAtualizacaoMonetariaCreditoDABatchJob(JobBuilderFactory jobBuilderFactory,
			EstornoAtualizacaoMonetariaCreditoDAJobListener listener,
			Step estornoAtualizacaoMonetariaCreditoDAStep) {

		DefaultJobParametersValidator validator = new DefaultJobParametersValidator();
		// A launch without any of these four keys fails validation before the job runs. Because no
		// optional keys are set, extra keys are still accepted.
		validator.setRequiredKeys(new String[] { "dataInicial", "dataFinal", "entidade", "exercicio" });

		// The RunIdIncrementer gives each launch made through an incrementer-aware launcher a new
		// run.id, so repeated parameters still start a new job instance.
		return jobBuilderFactory.get(JobType.SIMAM_ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DA.getTipo()).validator(validator).listener(listener)
				.incrementer(new RunIdIncrementer()).start(estornoAtualizacaoMonetariaCreditoDAStep).build();
	}
	
	@Bean
	public Step estornoAtualizacaoMonetariaCreditoDAStep(StepBuilderFactory stepBuilderFactory,
			EstornoAtualizacaoMonetariaCreditoDABatchReader reader, EstornoAtualizacaoMonetariaCreditoDABatchProcessor processor,
			EstornoAtualizacaoMonetariaCreditoDABatchWriter writer) {

		// The same failure listener instance is registered three times below, and each cast picks
		// the listener overload for read, process or write events.
		var defaultItemFailureListener = new DefaultItemFailureListener();

		// Items are committed in chunks of 1000. allowStartIfComplete lets this step run again
		// even after an earlier execution of it has completed.
		return stepBuilderFactory.get("estornoAtualizacaoMonetariaCreditoDAStep").<EstornoAtualizacaoMonetariaCreditoDAConsultaDTO, EstornoTipoAtualizacaoCredito>chunk(1000).reader(reader)
				.processor(processor).writer(writer).listener((ItemReadListener<? super EstornoAtualizacaoMonetariaCreditoDAConsultaDTO>) defaultItemFailureListener)
				.listener((ItemProcessListener<? super EstornoAtualizacaoMonetariaCreditoDAConsultaDTO, ? super EstornoTipoAtualizacaoCredito>) defaultItemFailureListener)
				.listener((ItemWriteListener<? super EstornoTipoAtualizacaoCredito>) defaultItemFailureListener).allowStartIfComplete(Boolean.TRUE)
				.build();
	}
	
}
