/*
 * Turns each row read for the active-collection deduction step into a link entity that ties a
 * deduction header to a cancellation item, a payment or a contributor credit. beforeStep loads the
 * headers already stored for the entity and period into a key-to-id map and fetches the next
 * deduction number for the year. process then looks up or creates the header for each row's key,
 * so rows sharing a key share one header. Because the bean is step-scoped, the map and counter
 * start fresh on each step execution, and beforeStep must run before process.
 */
package br.com.ralronex.tributos.batch.simam.deducaocredito.dividaativa;

import br.com.ralronex.tributos.domain.CreditoContribuinteItem;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.PagamentoDebitoId;
import br.com.ralronex.tributos.domain.TipoDeducaoEnum;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebito;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoItem;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoItemPk;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoPk;
import br.com.ralronex.tributos.domain.simam.DeducaoCancelamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoCancelamentoDividaAtivaId;
import br.com.ralronex.tributos.domain.simam.DeducaoCreditoCreditoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoCreditoCreditoDividaAtivaId;
import br.com.ralronex.tributos.domain.simam.DeducaoCreditoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamentoDividaAtivaId;
import br.com.ralronex.tributos.domain.simam.TipoDeducaoDividaAtiva;
import br.com.ralronex.tributos.dto.simam.DeducaoCreditoDividaAtivaConsultaDTO;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoDividaAtivaRepository;
import br.com.ralronex.tributos.util.DateUtils;

import com.amazonaws.jmespath.ObjectMapperSingleton;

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

@Component
@RequiredArgsConstructor
@Slf4j
@StepScope
public class DeducaoCreditoDividaAtivaBatchProcessor implements
    ItemProcessor<DeducaoCreditoDividaAtivaConsultaDTO, TipoDeducaoDividaAtiva> {

    private static final String DEDUCAO_CREDITO_DIVIDA_ATIVA = "SIM-AM - Deduções de Créditos em Dívida Ativa - ";
    /**
     * Maps a header key to its stored id; it is filled in beforeStep from existing rows and
     * extended in process whenever a new header is saved.
     */
    private final Map<String, Long> cargaExistente = new ConcurrentHashMap<>();
    /**
     * Next deduction number to hand out; it is set in beforeStep and advanced by one for each new
     * header.
     */
    private final AtomicLong ultimoNrDeducao = new AtomicLong(0);
    /**
     * Year of dataInicial; used as the year of new headers and as part of each row's key.
     */
    private Long nrAnoDeducao;

    private final EntityManager entityManager;
    private final SequenceGeneratorRepository sequenceGeneratorRepository;
    private final DeducaoCreditoDividaAtivaRepository deducaoCreditoDividaAtivaRepository;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        log.info("{}Iniciando geração de dados", DEDUCAO_CREDITO_DIVIDA_ATIVA);
        final LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution()
            .getJobParameters()
            .getDate("dataInicial")));

        final LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution()
            .getJobParameters()
            .getDate("dataFinal")));

        final Long entidade = Objects.requireNonNull(stepExecution.getJobExecution()
            .getJobParameters()
            .getLong("entidade"));

        log.info("{}Iniciando geração de dados - data inicial: {}, data final: {}, entidade: {} ",
            DEDUCAO_CREDITO_DIVIDA_ATIVA,
            dataInicial,
            dataFinal,
            entidade);

        // A period whose start date falls in year Y gives nrAnoDeducao Y, so new headers are
        // numbered within Y even if dataFinal lies in a later year.
        nrAnoDeducao = Long.valueOf(dataInicial.getYear());

        log.info("{}load da carga existente", DEDUCAO_CREDITO_DIVIDA_ATIVA);
        // Preloading lets rows whose key matches an already stored header reuse its id rather than
        // creating another header.
        deducaoCreditoDividaAtivaRepository.getCargaExistenteDeducaoCreditoDividaAtiva(entidade, dataInicial, dataFinal)
            .forEach(item -> cargaExistente.put(item.buildChave(), item.getId()));

        log.info("{}atualizando último NrDeducao", DEDUCAO_CREDITO_DIVIDA_ATIVA);
        // The returned value is used as-is for the first new header, since getAndIncrement hands
        // out the current value before adding one.
        ultimoNrDeducao.set(deducaoCreditoDividaAtivaRepository.findNextNrDeducaoByExercicio((long) dataInicial.getYear()));
    }

    @Override
    public TipoDeducaoDividaAtiva process(final DeducaoCreditoDividaAtivaConsultaDTO item) throws Exception {

        // compute runs the lambda atomically for the key: an existing id is returned unchanged,
        // otherwise a new header is built, saved and its id stored under the key. Example: with
        // ultimoNrDeducao at 42, the first new key gets NrDeducao 42 and the next new key gets 43,
        // while a later row with the first key gets the same id and takes no number.
        final Long finalId = cargaExistente.compute(item.buildChave(nrAnoDeducao), (k, v) -> {
            if (Objects.nonNull(v)) { //NOSONAR
                return v;
            }

            // The id comes from the database sequence, so it is known before the insert and can be
            // set on the entity and returned into the map.
            final Long nextVal = sequenceGeneratorRepository.getNextVal("s05idtcededucaocreditoda");
            DeducaoCreditoDividaAtiva deducaoCreditoDividaAtiva = new DeducaoCreditoDividaAtiva();
            deducaoCreditoDividaAtiva.setId(nextVal);
            deducaoCreditoDividaAtiva.setDtDeducao(item.getDtDeducao());
            deducaoCreditoDividaAtiva.setVlDeducao(item.getValor());
            deducaoCreditoDividaAtiva.setIdTipoDeducaoCredito(TipoDeducaoEnum.fromValue(item.getIdTipoDeducaoCredito()));
            deducaoCreditoDividaAtiva.setDsMotivo(item.getDsMotivo());
            deducaoCreditoDividaAtiva.setNrAnoDeducao(nrAnoDeducao);
            deducaoCreditoDividaAtiva.setNrDeducao(ultimoNrDeducao.getAndIncrement());
            deducaoCreditoDividaAtiva.setNrDivida(item.getNrDivida());
            deducaoCreditoDividaAtiva.setNrAnoDivida(item.getNrAnoDivida());
            deducaoCreditoDividaAtiva.setCdControleLeiAto(item.getCdControleLeiAto());

            log.info("{}gerando novo registro -> {} ({}/{})",
                DEDUCAO_CREDITO_DIVIDA_ATIVA,
                nextVal,
                deducaoCreditoDividaAtiva.getNrDeducao(),
                deducaoCreditoDividaAtiva.getNrAnoDeducao()
            );
            deducaoCreditoDividaAtivaRepository.save(deducaoCreditoDividaAtiva);
            // Flushing sends the insert at once, so the header row exists under nextVal before any
            // link entity that references it is written.
            entityManager.flush();

            return nextVal;
        });

        // The three link kinds are tried in order: a cancellation id wins over a payment id, and a
        // row with neither becomes a credit link.
        if (Objects.nonNull(item.getIdCancelamento())) {
            final CancelamentoDebitoPk cancelamentoDebitoId = new CancelamentoDebitoPk();
            cancelamentoDebitoId.setId(item.getIdCancelamento());
            cancelamentoDebitoId.setEntidade(item.getEntidade());
            cancelamentoDebitoId.setExercicio(item.getExercicio());

            final CancelamentoDebitoItemPk cancelamentoDebitoItemId = new CancelamentoDebitoItemPk();
            // getReference yields JPA references by id without loading the rows; the cancellation
            // item key combines the parcel with the cancellation identified by id, entidade and
            // exercicio.
            cancelamentoDebitoItemId.setDebitoParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, item.getIdDebitoParcelaReceita()));
            cancelamentoDebitoItemId.setCancelamentoDebito(entityManager.getReference(CancelamentoDebito.class, cancelamentoDebitoId));

            final DeducaoCancelamentoDividaAtivaId cancelamentoId = new DeducaoCancelamentoDividaAtivaId();
            cancelamentoId.setDeducaoCreditoDividaAtiva(entityManager.getReference(DeducaoCreditoDividaAtiva.class, finalId));
            cancelamentoId.setCancelamentoDebitoItem(entityManager.getReference(CancelamentoDebitoItem.class, cancelamentoDebitoItemId));

            final DeducaoCancelamentoDividaAtiva cancelamento = new DeducaoCancelamentoDividaAtiva();
            cancelamento.setId(cancelamentoId);
            cancelamento.setValor(item.getValor());

            return cancelamento;
        }

        if (Objects.nonNull(item.getIdPagamentoBloqueto())) {
            // The payment key combines the payment slip id with a reference to the parcel.
            final PagamentoDebitoId pagamentoDebitoId = new PagamentoDebitoId();
            pagamentoDebitoId.setIdPagamentoBoleto(item.getIdPagamentoBloqueto());
            pagamentoDebitoId.setDebitoParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, item.getIdDebitoParcelaReceita()));

            final DeducaoPagamentoDividaAtivaId pagamentoId = new DeducaoPagamentoDividaAtivaId();
            pagamentoId.setDeducaoCreditoDividaAtiva(entityManager.getReference(DeducaoCreditoDividaAtiva.class, finalId));
            pagamentoId.setPagamentoDebito(entityManager.getReference(PagamentoDebito.class, pagamentoDebitoId));

            final DeducaoPagamentoDividaAtiva pagamento = new DeducaoPagamentoDividaAtiva();
            pagamento.setId(pagamentoId);
            pagamento.setValor(item.getValor());

            return pagamento;
        }

        // Fallback for rows with no cancellation or payment id; the key uses the contributor
        // credit item, the parcel and the header.
        final DeducaoCreditoCreditoDividaAtivaId creditoId = new DeducaoCreditoCreditoDividaAtivaId();
        creditoId.setDeducaoCreditoDividaAtiva(entityManager.getReference(DeducaoCreditoDividaAtiva.class, finalId));
        creditoId.setCreditoContribuinteItem(entityManager.getReference(CreditoContribuinteItem.class, item.getIdCreditoContribuinteItem()));
        creditoId.setParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, item.getIdDebitoParcelaReceita()));

        final DeducaoCreditoCreditoDividaAtiva credito = new DeducaoCreditoCreditoDividaAtiva();
        credito.setId(creditoId);
        credito.setValor(item.getValor());

        return credito;
    }

    /**
     * Logs the error message and the failing item as JSON, then rethrows, so the failure still
     * reaches the step's normal error handling.
     */
    @OnProcessError
    public void onProcessError(Object item, Exception e) throws Exception {
        log.error("{}erro: {}\n{})",
            DEDUCAO_CREDITO_DIVIDA_ATIVA,
            e.getMessage(),
            ObjectMapperSingleton.getObjectMapper().writeValueAsString(item));
        throw e;
    }
}
