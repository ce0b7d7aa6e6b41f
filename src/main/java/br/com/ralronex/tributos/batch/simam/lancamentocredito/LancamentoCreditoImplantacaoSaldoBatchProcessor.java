/*
 * Converts each consulted implantation row into a credit-entry link, creating the parent credit
 * entry the first time its grouping key appears. Before the step, beforeStep reads exercicio and
 * idControle from the job parameters, fills an in-memory map of the entries already stored for
 * that control, and seeds the credit-number counter. process depends on both: it reuses a mapped
 * id or saves a new entry with the next number. Because the class is step-scoped, the map and
 * counter last for one step execution.
 */
package br.com.ralronex.tributos.batch.simam.lancamentocredito;

import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.simam.LancamentoCredito;
import br.com.ralronex.tributos.domain.simam.LancamentoCreditoTributo;
import br.com.ralronex.tributos.domain.simam.LancamentoCreditoTributoId;
import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;
import br.com.ralronex.tributos.dto.TipoNaturezaCredito;
import br.com.ralronex.tributos.dto.TipoOperacaoCredito;
import br.com.ralronex.tributos.dto.simam.LancamentoCreditoConsultaDTO;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.LancamentoCreditoRepository;

import com.amazonaws.jmespath.ObjectMapperSingleton;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.annotation.OnProcessError;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class LancamentoCreditoImplantacaoSaldoBatchProcessor
  implements ItemProcessor<LancamentoCreditoConsultaDTO, LancamentoCreditoTributo> {

  private static final Logger LOGGER = LoggerFactory.getLogger(LancamentoCreditoImplantacaoSaldoBatchProcessor.class);
  private static final String LOG_PARAM = "SIM-AM - Lançamento de Crédito (Implantação de Saldo) - ";

  /**
   * Maps grouping key to credit-entry id; it is preloaded from the database and extended by
   * process, so rows sharing a key point at one entry.
   */
  private final Map<String, Long> cargaExistente = new ConcurrentHashMap<>();
  /**
   * Holds the number the next new entry receives; getAndIncrement hands it out and advances it.
   */
  private final AtomicLong ultimoNrCredito = new AtomicLong(0);

  private Long nrAnoCredito;
  private StepExecution stepExecution;
  private final EntityManager entityManager;
  private final SequenceGeneratorRepository sequenceGeneratorRepository;
  private final LancamentoCreditoRepository lancamentoCreditoRepository;

  public LancamentoCreditoImplantacaoSaldoBatchProcessor(final SequenceGeneratorRepository sequenceGeneratorRepository,
                                                         final EntityManager entityManager,
                                                         final LancamentoCreditoRepository lancamentoCreditoRepository) {
    this.entityManager = entityManager;
    this.sequenceGeneratorRepository = sequenceGeneratorRepository;
    this.lancamentoCreditoRepository = lancamentoCreditoRepository;
  }

  @BeforeStep
  public void beforeStep(final StepExecution stepExecution) {
    this.stepExecution = stepExecution;
    // A missing parameter makes requireNonNull throw NullPointerException, stopping the step
    // before any item is processed.
    final Long idControle = Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("idControle"));
    this.nrAnoCredito = Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("exercicio"));
    LOGGER.info(LOG_PARAM + "Iniciando geração de dados - exercicio: {}", this.nrAnoCredito);
    LOGGER.info(LOG_PARAM + "load da carga existente");
    this.lancamentoCreditoRepository.getCargaExistenteLancamentoCreditoImplantacaoSaldo(idControle)
      .forEach(item -> this.cargaExistente.put(item.getChave(), item.getId()));
    LOGGER.info(LOG_PARAM + "Atualizando último NrCredito");
    // Seeds the counter with the repository's value for the exercise: if it returns 5, the first
    // new entry gets nrCredito 5 and the next gets 6. A null result fails when unboxed.
    this.ultimoNrCredito.set(this.lancamentoCreditoRepository.findNextNrCreditoByExercicio(this.nrAnoCredito));
  }

  @Override
  public LancamentoCreditoTributo process(LancamentoCreditoConsultaDTO item) {
    // The key joins nature, credit type, operation, law-act code and launch date; for 1, 3, 2 and
    // 45 it starts "1-3-2-45-", followed by the date text. A null act code, possible through the
    // reader's left join, formats as "null", while a null date throws.
    final String chave = String.format("%d-%d-%d-%d-%s",
      item.getIdTipoNaturezaCredito(),
      item.getIdTipoCredito(),
      item.getIdTipoOperacaoCredito(),
      item.getCdControleLeiAto(),
      item.getDtLancamento().toString());

    // compute runs the factory only for an absent key and stores its result, so later items with
    // that key get the saved id; if the factory throws, no mapping is added.
    final Long finalId = this.cargaExistente.compute(chave, (k, v) -> {
      if (Objects.nonNull(v)) {
        return v;
      } else {
        final Long nextVal = this.sequenceGeneratorRepository.getNextVal("S05IDTCELANCCREDITO");
        LancamentoCredito lancamentoCredito = new LancamentoCredito();
        lancamentoCredito.setId(nextVal);
        lancamentoCredito.setTipoNaturezaCredito(TipoNaturezaCredito.fromValue(item.getIdTipoNaturezaCredito()));
        lancamentoCredito.setTipoCredito(ClassificacaoTipoTributo.fromValue(item.getIdTipoCredito().intValue()));
        lancamentoCredito.setTipoOperacaoCredito(TipoOperacaoCredito.fromValue(item.getIdTipoOperacaoCredito()));
        lancamentoCredito.setDataLancamento(item.getDtLancamento());
        lancamentoCredito.setNrAnoCredito(nrAnoCredito);
        lancamentoCredito.setNrCredito(this.ultimoNrCredito.getAndIncrement());
        LOGGER.info(LOG_PARAM + "gerando novo registro -> {} ({}/{})", nextVal, lancamentoCredito.getNrCredito(),
          lancamentoCredito.getNrAnoCredito());
        this.lancamentoCreditoRepository.save(lancamentoCredito);
        // Issues the insert now instead of at commit, so the row exists in the database before
        // links to it are written.
        this.entityManager.flush();
        return nextVal;
      }
    });

    final LancamentoCreditoTributoId id = new LancamentoCreditoTributoId();
    // getReference yields proxies by id without loading the entities, which is enough to fill the
    // composite key of the link.
    id.setLancamentoCredito(this.entityManager.getReference(LancamentoCredito.class, finalId));
    id.setDebitoParcelaTributo(this.entityManager.getReference(DebitoParcelaTributo.class, item.getIdDebitoParcelaReceita()));

    final LancamentoCreditoTributo lancamentoTributo = new LancamentoCreditoTributo();
    lancamentoTributo.setId(id);
    lancamentoTributo.setValor(item.getVlLancamento());

    return lancamentoTributo;
  }

  /**
   * Logs the error message together with the failing item serialized as JSON, then rethrows so the
   * failure still reaches Spring Batch.
   */
  @OnProcessError
  public void onProcessError(LancamentoCreditoConsultaDTO item, Exception e) throws Exception {
    LOGGER.error(LOG_PARAM + "erro: {}\n{})", e.getMessage(),
      ObjectMapperSingleton.getObjectMapper().writeValueAsString(item));

    throw e;
  }
}
