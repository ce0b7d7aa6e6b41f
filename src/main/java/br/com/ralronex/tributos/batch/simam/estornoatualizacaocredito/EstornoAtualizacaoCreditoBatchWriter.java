/*
 * Spring Batch writer, scoped to the step, that saves one chunk of reversal items by sorting them
 * on their concrete type. Payment and taxpayer-credit entries are saved in bulk through their
 * repositories, installment entries are merged through the entity manager, and any other subtype
 * is ignored. The step execution captured before the step starts is read after each write to log a
 * running total.
 */
package br.com.ralronex.tributos.batch.simam.estornoatualizacaocredito;

import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoCreditoParcelamento;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoContribuinte;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaPagamento;
import br.com.ralronex.tributos.domain.simam.EstornoTipoAtualizacaoCredito;
import br.com.ralronex.tributos.domain.simam.TipoAtualizacaoCredito;
import br.com.ralronex.tributos.repository.simam.EstornoAtualizacaoMonetariaCreditoContribuinteRepository;
import br.com.ralronex.tributos.repository.simam.EstornoAtualizacaoMonetariaPagamentoRepository;

import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Slf4j
@RequiredArgsConstructor
@StepScope
@Component
public class EstornoAtualizacaoCreditoBatchWriter implements ItemWriter<EstornoTipoAtualizacaoCredito> {

	/**
	 * Set by beforeStep and read in afterWrite, so it must be assigned before the first chunk is
	 * written.
	 */
	private StepExecution stepExecution;

	@BeforeStep
	void beforeStep(StepExecution stepExecution) {
		this.stepExecution = stepExecution;
	}

	private final EntityManager entityManager;
	private final EstornoAtualizacaoMonetariaPagamentoRepository estornoAtualizacaoMonetariaPagamentoRepository;
	private final EstornoAtualizacaoMonetariaCreditoContribuinteRepository estornoAtualizacaoMonetariaCreditoContribuinteRepository;

	@Override
	public void write(List<? extends EstornoTipoAtualizacaoCredito> items) {

		// Each item is matched by instanceof and cast, so an item of none of the three listed
		// classes is never persisted.
		final List<EstornoAtualizacaoMonetariaCreditoContribuinte> creditos = items.stream()
				.filter(EstornoAtualizacaoMonetariaCreditoContribuinte.class::isInstance)
				.map(EstornoAtualizacaoMonetariaCreditoContribuinte.class::cast).collect(Collectors.toList());
		final List<EstornoAtualizacaoMonetariaPagamento> pagamentos = items.stream()
				.filter(EstornoAtualizacaoMonetariaPagamento.class::isInstance)
				.map(EstornoAtualizacaoMonetariaPagamento.class::cast).collect(Collectors.toList());

		// Within one chunk, payments are saved first, then credits, then installment merges.
		estornoAtualizacaoMonetariaPagamentoRepository.saveAll(pagamentos);
		estornoAtualizacaoMonetariaCreditoContribuinteRepository.saveAll(creditos);
		// The managed copy returned by merge is discarded, so the passed item itself stays
		// detached.
		items.stream()
				.filter(EstornoAtualizacaoCreditoParcelamento.class::isInstance)
				.forEach(entityManager::merge);
	}

	@AfterWrite
	public void afterWrite(List<? extends TipoAtualizacaoCredito> items) {
		// Adds the chunk size to the step's read count, so a read count of 200 and 50 items logs
		// 250.
		log.info("SIM-AM - Estorno Atualização de Crédito - Registros salvos até o momento: {}. Job Id {}.",
				(stepExecution.getReadCount() + items.size()), stepExecution.getJobExecution().getId());
	}

}
