/*
 * Turns each row from DeducaoCreditoBatchReader into a link entity that points at one
 * DeducaoCredito per key. beforeStep reads the job parameters and fixes the deduction year. It
 * also preloads the ids of deductions already stored for the entidade and period, and sets the
 * next deduction number. process then reuses a known id or saves a new deduction, adds the row's
 * value to it and returns a cancellation or payment link for the writer. The class is step scoped,
 * so each step execution starts with its own map and counter, and beforeStep must have run before
 * the first process call.
 */
package br.com.ralronex.tributos.batch.simam.deducaocredito;

import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.TipoDeducaoEnum;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebito;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoItem;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoItemPk;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoPk;
import br.com.ralronex.tributos.domain.simam.DeducaoCancelamento;
import br.com.ralronex.tributos.domain.simam.DeducaoCancelamentoId;
import br.com.ralronex.tributos.domain.simam.DeducaoCredito;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamento;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamentoId;
import br.com.ralronex.tributos.domain.simam.TipoDeducaoCredito;
import br.com.ralronex.tributos.dto.simam.DeducaoCreditoConsultaDTO;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoRepository;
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
 * Attaches each cancellation or payment discount to the deduction of its key, creating the
 * deduction on the first row of the key, and adds the row's value to it.
 */
@Slf4j
@Component
@StepScope
@RequiredArgsConstructor
public class DeducaoCreditoBatchProcessor implements ItemProcessor<DeducaoCreditoConsultaDTO, TipoDeducaoCredito> {

    private static final String DEDUCAO_CREDITO = "SIM-AM - Dedução de Crédito - ";

    /**
     * Maps each deduction key to its deduction id. Stored deductions are loaded first, and each
     * new key met in process adds one entry, so a key keeps a single id for the whole step.
     */
    private final Map<String, Long> cargaExistente = new ConcurrentHashMap<>();
    private final AtomicLong ultimoNrDeducao = new AtomicLong(0);
    /**
     * Year of dataInicial. Every deduction created in the step gets it, and it is part of the key
     * built in process, so a period that spans two years files all its deductions under the first
     * year.
     */
    private Long nrAnoDeducao;

    private final EntityManager entityManager;
    private final SequenceGeneratorRepository sequenceGeneratorRepository;
    private final DeducaoCreditoRepository deducaoCreditoRepository;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));
        Long entidade = Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getLong("entidade"));
        log.info("{}Iniciando geração de dados - data inicial: {}, data final: {}, entidade: {}", DEDUCAO_CREDITO, dataInicial, dataFinal, entidade);

        nrAnoDeducao = (long) dataInicial.getYear();
        // Stored rows build their key with buildChave() and no argument, while process uses
        // buildChave(nrAnoDeducao). A stored deduction is reused only where the two strings are
        // equal.
        deducaoCreditoRepository.getCargaExistenteDeducaoCredito(entidade, dataInicial, dataFinal)
                .forEach(item -> cargaExistente.put(item.buildChave(), item.getId()));
        // The repository returns the next free number for the year. If it returns 15,
        // getAndIncrement gives 15 to the first new deduction and 16 to the second.
        ultimoNrDeducao.set(deducaoCreditoRepository.findNextNrDeducaoByExercicio(nrAnoDeducao));
    }

    @Override
    public TipoDeducaoCredito process(DeducaoCreditoConsultaDTO item) {
        // compute runs the remapping for one key atomically, so the deduction of a key is saved at
        // most once. An existing id is returned unchanged.
        Long finalId = cargaExistente.compute(item.buildChave(nrAnoDeducao), (k, v) -> {
            if (Objects.nonNull(v)) {
                return v;
            }
            Long nextVal = sequenceGeneratorRepository.getNextVal("S05IDTCEDEDUCAOCREDITO");
            DeducaoCredito deducaoCredito = new DeducaoCredito();
            deducaoCredito.setId(nextVal);
            deducaoCredito.setNrDeducao(ultimoNrDeducao.getAndIncrement());
            deducaoCredito.setNrAnoDeducao(nrAnoDeducao);
            deducaoCredito.setIdTipoDeducaoCredito(TipoDeducaoEnum.fromValue(item.getIdTipoDeducaoCredito()));
            deducaoCredito.setDtDeducao(item.getDtDeducao());
            deducaoCredito.setVlDeducao(BigDecimal.ZERO);
            deducaoCredito.setDsMotivo(item.getDsMotivo());
            deducaoCredito.setNrCredito(item.getNrCredito());
            deducaoCredito.setNrAnoCredito(item.getNrAnoCredito());
            deducaoCredito.setCdControleLeiAto(item.getCdControleLeiAto());
            log.info("{}gerando novo registro -> {} ({}/{})", DEDUCAO_CREDITO, nextVal, deducaoCredito.getNrDeducao(), nrAnoDeducao);
            deducaoCreditoRepository.save(deducaoCredito);
            // Flushing inserts the deduction now, so the links returned for this row and for later
            // rows point to a row that already exists when the writer flushes them.
            entityManager.flush();
            return nextVal;
        });

        // getReference hands back the managed instance when this persistence context already holds
        // it, such as a deduction saved above. Otherwise it returns a proxy that loads the stored
        // row on first access, here the getVlDeducao call.
        DeducaoCredito deducaoCredito = entityManager.getReference(DeducaoCredito.class, finalId);
        // Keeps a running total per deduction: rows of 10.00 and 5.50 on one key leave 15.50. The
        // change reaches the database through dirty checking at the next flush, and a stored null
        // counts as zero.
        deducaoCredito.setVlDeducao(Objects.requireNonNullElse(deducaoCredito.getVlDeducao(), BigDecimal.ZERO).add(item.getValor()));
        DebitoParcelaTributo debitoParcelaTributo = entityManager.getReference(DebitoParcelaTributo.class, item.getIdDebitoParcelaReceita());

        // A row with a cancellation id becomes a cancellation link. Its key reaches the
        // cancellation item through the cancellation (id, entidade, exercicio) and the debit
        // parcel.
        if (Objects.nonNull(item.getIdCancelamento())) {
            CancelamentoDebitoPk cancelamentoDebitoPk = new CancelamentoDebitoPk();
            cancelamentoDebitoPk.setId(item.getIdCancelamento());
            cancelamentoDebitoPk.setEntidade(item.getEntidade());
            cancelamentoDebitoPk.setExercicio(item.getExercicio());

            CancelamentoDebitoItemPk cancelamentoDebitoItemPk = new CancelamentoDebitoItemPk();
            cancelamentoDebitoItemPk.setDebitoParcelaTributo(debitoParcelaTributo);
            cancelamentoDebitoItemPk.setCancelamentoDebito(entityManager.getReference(CancelamentoDebito.class, cancelamentoDebitoPk));

            DeducaoCancelamentoId id = new DeducaoCancelamentoId();
            id.setDeducaoCredito(deducaoCredito);
            id.setCancelamentoDebitoItem(entityManager.getReference(CancelamentoDebitoItem.class, cancelamentoDebitoItemPk));

            DeducaoCancelamento cancelamento = new DeducaoCancelamento();
            cancelamento.setId(id);
            cancelamento.setValor(item.getValor());
            return cancelamento;
        }

        // Any other row is treated as a payment discount, keyed by deduction, payment slip and
        // debit parcel.
        DeducaoPagamentoId id = new DeducaoPagamentoId();
        id.setDeducaoCredito(deducaoCredito);
        id.setIdPagamentoBoleto(item.getIdPagamentoBloqueto());
        id.setDebitoParcelaTributo(debitoParcelaTributo);

        DeducaoPagamento pagamento = new DeducaoPagamento();
        pagamento.setId(id);
        pagamento.setValor(item.getValor());
        return pagamento;
    }

    /**
     * Logs the message and the row as JSON, then rethrows so the step still treats the item as
     * failed.
     */
    @OnProcessError
    public void onProcessError(DeducaoCreditoConsultaDTO item, Exception e) throws Exception {
        log.error("{}erro: {}\n{})", DEDUCAO_CREDITO, e.getMessage(), ObjectMapperSingleton.getObjectMapper().writeValueAsString(item));
        throw e;
    }
}
