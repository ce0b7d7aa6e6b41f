/*
 * Maps every parcel row to a LancamentoCreditoTributo that points at one LancamentoCredito per
 * key, and leaves the summing of values to LancamentoCreditoBatchWriter. beforeStep fixes the
 * credit year from dataInicial, loads the ids of launches already stored for the entidade and
 * period by key, and sets the next credit number. process builds the key, reuses or creates the
 * launch, and links the parcel to it. The class is step scoped, so the map and counter belong to
 * one step execution.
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
import br.com.ralronex.tributos.util.DateUtils;

import com.amazonaws.jmespath.ObjectMapperSingleton;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.annotation.OnProcessError;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

/**
 * Attaches each parcel to the credit launch of its key (nature, credit type, operation, law act and
 * launch day), creating the launch on the first parcel of the key.
 */
@Slf4j
@Component
@StepScope
@RequiredArgsConstructor
public class LancamentoCreditoBatchProcessor implements ItemProcessor<LancamentoCreditoConsultaDTO, LancamentoCreditoTributo> {

    private static final String LANCAMENTO_CREDITO = "SIM-AM - Lançamento de Crédito - ";

    /**
     * Maps each key to its launch id. Stored launches are loaded first, and each new key adds one
     * entry.
     */
    private final Map<String, Long> cargaExistente = new ConcurrentHashMap<>();
    private final AtomicLong ultimoNrCredito = new AtomicLong(0);
    /**
     * Year of dataInicial, given to every launch created in the step.
     */
    private Long nrAnoCredito;

    private final EntityManager entityManager;
    private final SequenceGeneratorRepository sequenceGeneratorRepository;
    private final LancamentoCreditoRepository lancamentoCreditoRepository;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));
        Long entidade = Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getLong("entidade"));
        log.info("{}Iniciando geração de dados - data inicial: {}, data final: {}, entidade: {}", LANCAMENTO_CREDITO, dataInicial, dataFinal, entidade);

        nrAnoCredito = (long) dataInicial.getYear();
        // Stored launches without a key are skipped, so they are never matched and reused.
        lancamentoCreditoRepository.getCargaExistenteLancamentoCredito(entidade, dataInicial, dataFinal).stream()
                .filter(item -> Objects.nonNull(item.getChave()))
                .forEach(item -> cargaExistente.put(item.getChave(), item.getId()));
        // Next free credit number for the year. If it is 40, getAndIncrement gives 40 to the first
        // new launch and 41 to the next.
        ultimoNrCredito.set(lancamentoCreditoRepository.findNextNrCreditoByExercicio(nrAnoCredito));
    }

    @Override
    public LancamentoCreditoTributo process(LancamentoCreditoConsultaDTO item) {
        // Builds the key: nature 1, credit type 2, operation 3 and act 45 give 1-2-3-45- followed
        // by the ISO text of the launch date. getDtLancamento must not be null, or toString
        // throws.
        String chave = String.format("%d-%d-%d-%d-%s",
                item.getIdTipoNaturezaCredito(),
                item.getIdTipoCredito(),
                item.getIdTipoOperacaoCredito(),
                item.getCdControleLeiAto(),
                item.getDtLancamento().toString());

        // compute is atomic per key, so at most one launch is created for each key. An existing id
        // is returned unchanged.
        Long finalId = cargaExistente.compute(chave, (k, v) -> {
            if (Objects.nonNull(v)) {
                return v;
            }
            Long nextVal = sequenceGeneratorRepository.getNextVal("S05IDTCELANCCREDITO");
            LancamentoCredito lancamentoCredito = new LancamentoCredito();
            lancamentoCredito.setId(nextVal);
            lancamentoCredito.setTipoNaturezaCredito(TipoNaturezaCredito.fromValue(item.getIdTipoNaturezaCredito()));
            // ClassificacaoTipoTributo.fromValue takes an int, so the long type id is narrowed
            // here.
            lancamentoCredito.setTipoCredito(ClassificacaoTipoTributo.fromValue(item.getIdTipoCredito().intValue()));
            lancamentoCredito.setTipoOperacaoCredito(TipoOperacaoCredito.fromValue(item.getIdTipoOperacaoCredito()));
            lancamentoCredito.setDataLancamento(item.getDtLancamento());
            lancamentoCredito.setNrAnoCredito(nrAnoCredito);
            lancamentoCredito.setNrCredito(ultimoNrCredito.getAndIncrement());
            lancamentoCredito.setCdControleLeiAto(item.getCdControleLeiAto());
            // The launch is created at zero; LancamentoCreditoBatchWriter adds each parcel's value
            // when the chunk is written.
            lancamentoCredito.setVlLancamento(BigDecimal.ZERO);
            log.info("{}gerando novo registro -> {} ({}/{})", LANCAMENTO_CREDITO, nextVal, lancamentoCredito.getNrCredito(), nrAnoCredito);
            lancamentoCreditoRepository.save(lancamentoCredito);
            // The flush inserts the launch before any parcel link refers to it, in this chunk and
            // in later ones.
            entityManager.flush();
            return nextVal;
        });

        LancamentoCreditoTributoId id = new LancamentoCreditoTributoId();
        // getReference returns the instance saved above when this persistence context holds it,
        // and otherwise a proxy for the stored launch. The writer reads and updates that same
        // object.
        id.setLancamentoCredito(entityManager.getReference(LancamentoCredito.class, finalId));
        id.setDebitoParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, item.getIdDebitoParcelaReceita()));

        LancamentoCreditoTributo lancamentoCreditoTributo = new LancamentoCreditoTributo();
        lancamentoCreditoTributo.setId(id);
        // Only the parcel value is set here; the writer adds this value to the launch total.
        lancamentoCreditoTributo.setValor(item.getVlLancamento());
        return lancamentoCreditoTributo;
    }

    /**
     * Logs the error with the row as JSON and rethrows, so the failure still reaches the step.
     */
    @OnProcessError
    public void onProcessError(LancamentoCreditoConsultaDTO item, Exception e) throws Exception {
        log.error("{}erro: {}\n{})", LANCAMENTO_CREDITO, e.getMessage(), ObjectMapperSingleton.getObjectMapper().writeValueAsString(item));
        throw e;
    }
}
