/*
 * Turns each row from the reader into one link entity tying an estorno de dedução header to a
 * cancellation item, a payment or a contribuinte credit item. Before the step starts it loads the
 * ids of headers already stored for the entidade and period, keyed by buildChave, plus the next
 * estorno number for the year of dataInicial. process looks the row's key up in that map and
 * creates and saves a header only for keys not seen yet, so rows sharing a key share one header.
 * Being step-scoped, each step execution gets a fresh instance and an empty map.
 */
package br.com.ralronex.tributos.batch.simam.estornodeducaocredito.dividaativa;

import br.com.ralronex.tributos.domain.CreditoContribuinteItem;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.PagamentoDebitoId;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebito;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoItem;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoItemPk;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoPk;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCancelamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCancelamentoDividaAtivaId;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCreditoCreditoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCreditoCreditoDividaAtivaId;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCreditoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoPagamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoPagamentoDividaAtivaId;
import br.com.ralronex.tributos.domain.simam.EstornoTipoDeducaoDividaAtiva;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoCreditoDividaAtivaConsultaDTO;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoCreditoDividaAtivaRepository;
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

import static java.util.Objects.nonNull;
import static java.util.Objects.requireNonNull;

@Component
@StepScope
@RequiredArgsConstructor
@Slf4j
public class EstornoDeducaoCreditoDividaAtivaBatchProcessor implements
        ItemProcessor<EstornoDeducaoCreditoDividaAtivaConsultaDTO, EstornoTipoDeducaoDividaAtiva> {

    private static final String ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA = "SIM-AM - Estorno Deduções de Créditos em Dívida Ativa - ";
    /**
     * Next estorno number to hand out; seeded in beforeStep and advanced once per newly created
     * header.
     */
    private final AtomicLong ultimoNrDeducao = new AtomicLong(0);

    /**
     * Header key to header id, holding both the headers loaded at step start and those created
     * during this step, so each key gets at most one header per step.
     */
    private final Map<String, Long> cargaExistente = new ConcurrentHashMap<>();

    private final EntityManager entityManager;
    private final SequenceGeneratorRepository sequenceGeneratorRepository;
    private final EstornoDeducaoCreditoDividaAtivaRepository estornoDeducaoCreditoDividaAtivaRepository;

    /**
     * Year of dataInicial, used as the estorno year and as part of every lookup key.
     */
    private Long nrAnoDeducao;

    private StepExecution stepExecution;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
        log.info(ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA + "Iniciando geração de dados");

        LocalDate dataInicial = DateUtils.dateToLocalDate(requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
        LocalDate dataFinal = DateUtils.dateToLocalDate(requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));
        Long entidade = requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("entidade"));

        log.info(ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA + "load da carga existente");
        // Preloading existing headers lets a rerun over the same period reuse their ids instead of
        // creating new headers for the same keys.
        estornoDeducaoCreditoDividaAtivaRepository.getCargaExistenteDeducaoCreditoDividaAtiva(entidade, dataInicial, dataFinal)
                .forEach(item -> cargaExistente.put(item.buildChave(), item.getId()));

        this.nrAnoDeducao = (long) dataInicial.getYear();
        // Example: if the repository returns 15, the first new header gets nrEstorno 15 and the
        // next 16, because getAndIncrement returns the value before adding one.
        ultimoNrDeducao.set(this.estornoDeducaoCreditoDividaAtivaRepository.findNextNrEstornoByExercicio((long) dataInicial.getYear()));
    }

    @Override
    public EstornoTipoDeducaoDividaAtiva process(final EstornoDeducaoCreditoDividaAtivaConsultaDTO dto) {

        // compute on the ConcurrentHashMap runs the lambda atomically for the key: an existing id
        // is returned as is, otherwise a header is built, persisted and its id stored, so two rows
        // with the same key get the same finalId.
        Long finalId = cargaExistente.compute(dto.buildChave(nrAnoDeducao), (k, v) -> {
            if (nonNull(v)) {
                return v;
            } else {
                // The header id comes from this database sequence, so it is known before the
                // insert and can be stored in the map.
                final Long nextVal = sequenceGeneratorRepository.getNextVal("s05idtceestdeducaocreditoda");

                EstornoDeducaoCreditoDividaAtiva estornoDeducaoCreditoDividaAtiva = new EstornoDeducaoCreditoDividaAtiva();
                estornoDeducaoCreditoDividaAtiva.setId(nextVal);
                estornoDeducaoCreditoDividaAtiva.setNrEstorno(ultimoNrDeducao.getAndIncrement());
                estornoDeducaoCreditoDividaAtiva.setNrAnoEstorno(nrAnoDeducao);
                estornoDeducaoCreditoDividaAtiva.setNrDeducao(dto.getNrDeducao());
                estornoDeducaoCreditoDividaAtiva.setNrAnoDeducao(dto.getNrAnoDeducao());
                estornoDeducaoCreditoDividaAtiva.setCdControleLeiAto(dto.getIdAto());
                estornoDeducaoCreditoDividaAtiva.setDtEstorno(dto.getDtEstorno());
                estornoDeducaoCreditoDividaAtiva.setVlEstorno(dto.getVlEstorno());
                estornoDeducaoCreditoDividaAtiva.setDsMotivo(dto.getDsMotivo());
                // saveAndFlush sends the insert now, so the header row is in the database before
                // the link entities below, which only reference it by id, are written.
                estornoDeducaoCreditoDividaAtivaRepository.saveAndFlush(estornoDeducaoCreditoDividaAtiva);

                return nextVal;
            }
        });

        //Cancelamento
        if (!Objects.equals(dto.getIdCancelamento(), 0L)) {
            CancelamentoDebitoPk cancelamentoDebitoId = new CancelamentoDebitoPk();
            cancelamentoDebitoId.setId(dto.getIdCancelamento());
            cancelamentoDebitoId.setEntidade(dto.getEntidade());
            cancelamentoDebitoId.setExercicio(dto.getExercicio());

            CancelamentoDebitoItemPk cancelamentoDebitoItemId = new CancelamentoDebitoItemPk();
            // getReference returns a proxy holding only the id, without loading the row.
            cancelamentoDebitoItemId.setDebitoParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, dto.getIdDebitoParcelaReceita()));
            cancelamentoDebitoItemId.setCancelamentoDebito(entityManager.getReference(CancelamentoDebito.class, cancelamentoDebitoId));

            EstornoDeducaoCancelamentoDividaAtivaId cancelamentoId = new EstornoDeducaoCancelamentoDividaAtivaId();
            cancelamentoId.setEstornoDeducaoCreditoDividaAtiva(entityManager.getReference(EstornoDeducaoCreditoDividaAtiva.class, finalId));
            cancelamentoId.setCancelamentoDebitoItem(entityManager.getReference(CancelamentoDebitoItem.class, cancelamentoDebitoItemId));

            final EstornoDeducaoCancelamentoDividaAtiva cancelamento = new EstornoDeducaoCancelamentoDividaAtiva();
            cancelamento.setId(cancelamentoId);
            // Reading getValor on the reference loads the cancellation item; per JPA, a missing
            // row raises EntityNotFoundException at this point.
            cancelamento.setValor(entityManager.getReference(CancelamentoDebitoItem.class, cancelamentoDebitoItemId).getValor());

            return cancelamento;
        }

        //Pagamento
        if (!Objects.equals(dto.getIdPagamentoBloqueto(), 0L)) {
            PagamentoDebitoId pagamentoDebitoId = new PagamentoDebitoId();
            pagamentoDebitoId.setIdPagamentoBoleto(dto.getIdPagamentoBloqueto());
            pagamentoDebitoId.setDebitoParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, dto.getIdDebitoParcelaReceita()));

            EstornoDeducaoPagamentoDividaAtivaId pagamentoId = new EstornoDeducaoPagamentoDividaAtivaId();

            pagamentoId.setEstornoDeducaoCreditoDividaAtiva(entityManager.getReference(EstornoDeducaoCreditoDividaAtiva.class, finalId));

            pagamentoId.setPagamentoDebito(entityManager.getReference(PagamentoDebito.class, pagamentoDebitoId));

            final EstornoDeducaoPagamentoDividaAtiva pagamento = new EstornoDeducaoPagamentoDividaAtiva();
            pagamento.setId(pagamentoId);
            // The link's value is the payment's valorPago, loaded from the database through the
            // proxy.
            pagamento.setValor(entityManager.getReference(PagamentoDebito.class, pagamentoDebitoId).getValorPago());

            return pagamento;
        }

        // Fallback for rows with neither a cancellation nor a payment: the link ties the header to
        // the credit item and the debt parcel.
        EstornoDeducaoCreditoCreditoDividaAtivaId creditoId = new EstornoDeducaoCreditoCreditoDividaAtivaId();
        creditoId.setEstornoDeducaoCreditoDividaAtiva(entityManager.getReference(EstornoDeducaoCreditoDividaAtiva.class, finalId));
        creditoId.setCreditoContribuinteItem(entityManager.getReference(CreditoContribuinteItem.class, dto.getIdCreditoContribuinteItem()));
        creditoId.setParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, dto.getIdDebitoParcelaReceita()));

        final EstornoDeducaoCreditoCreditoDividaAtiva credito = new EstornoDeducaoCreditoCreditoDividaAtiva();
        credito.setId(creditoId);
        // The value is the credit item's valorEstornado, loaded through the proxy.
        credito.setValor(entityManager.getReference(CreditoContribuinteItem.class, dto.getIdCreditoContribuinteItem()).getValorEstornado());

        return credito;
    }

    /**
     * Logs the error message and the failed item serialized as JSON under the log prefix, then
     * rethrows the same exception; if serialization fails, its JsonProcessingException is thrown
     * instead of e.
     */
    @OnProcessError
    public void onProcessError(Object item, Exception e) throws Exception {
        log.error("{}erro: {}\n{})", ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA, e.getMessage(), ObjectMapperSingleton.getObjectMapper().writeValueAsString(item));
        throw e;
    }
}
