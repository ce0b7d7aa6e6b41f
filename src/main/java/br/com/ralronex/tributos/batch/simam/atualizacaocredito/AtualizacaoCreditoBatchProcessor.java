/*
 * Turns each credit update row into one link entity, attached to a monetary update header that it
 * finds or creates. Before the step starts, beforeStep loads the existing headers for the period
 * into a key-to-id map and reads the starting update number for the year. process then reuses or
 * creates a header for the row's key, adds the row's value to it, and returns a credit item,
 * payment or installment-plan link. Because the bean is step-scoped, that state is rebuilt for
 * every step execution.
 */
package br.com.ralronex.tributos.batch.simam.atualizacaocredito;

import br.com.ralronex.tributos.domain.CreditoContribuinteItem;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.PagamentoDebitoId;
import br.com.ralronex.tributos.domain.simam.AtualizacaoCreditoParcelamento;
import br.com.ralronex.tributos.domain.simam.AtualizacaoCreditoParcelamentoId;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCredito;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoContribuinte;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoContribuinteId;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaPagamento;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaPagamentoId;
import br.com.ralronex.tributos.domain.simam.TipoAtualizacaoCredito;
import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoConsultaDTO;
import br.com.ralronex.tributos.enums.TipoAtualizacaoCreditoSimAm;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoCreditoRepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaCreditoRepository;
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

@Slf4j
@Component
@StepScope
@RequiredArgsConstructor
public class AtualizacaoCreditoBatchProcessor implements ItemProcessor<AtualizacaoCreditoConsultaDTO, TipoAtualizacaoCredito> {

    private static final String ATUALIZACAO_CREDITO = "SIM-AM - Atualização Crédito - ";
    private final SequenceGeneratorRepository sequenceGeneratorRepository;
    private final AtualizacaoMonetariaCreditoRepository atualizacaoMonetariaCreditoRepository;
    private final EntityManager entityManager;
    private final AtualizacaoCreditoRepository atualizacaoCreditoRepository;

    /**
     * Maps the composite key built in process to the header id. It is filled from the database in
     * beforeStep and grows as new headers are created.
     */
    private final Map<String, Long> cargaExistente = new ConcurrentHashMap<>();
    /**
     * Next update number to hand out. getAndIncrement gives each new header the current value, so
     * a loaded value of 5 yields 5, 6, 7 for the next three headers.
     */
    private final AtomicLong nrAtualizacao = new AtomicLong(0);
    /**
     * Year of dataInicial, used both to load the starting number and to stamp new headers.
     */
    private Long nrAnoAtualizacao;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        log.info(ATUALIZACAO_CREDITO + "Iniciando geração de dados");
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));
        Long entidade = Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getLong("entidade"));

        nrAnoAtualizacao = Long.valueOf(dataInicial.getYear());

        log.info(ATUALIZACAO_CREDITO + "load da carga existente");
        // Preloads headers that already exist, so a rerun over the same period adds to them
        // instead of creating duplicates.
        atualizacaoCreditoRepository.getCargaExistente(dataInicial, dataFinal).forEach(
                item -> cargaExistente.put(item.getChave(), item.getIdTceAtualizaMoneCred()));

        log.info(ATUALIZACAO_CREDITO + "atualizando último nrAtualizacao");
        // Must run before any process call, since new headers take their numbers from this
        // counter.
        nrAtualizacao.set(atualizacaoMonetariaCreditoRepository.getNrAtualizacao(nrAnoAtualizacao));

        log.info(ATUALIZACAO_CREDITO + "Iniciando geração de dados - data inicial: {}, data final: {}, entidade: {} ", dataInicial, dataFinal, entidade);
    }

    @Override
    public TipoAtualizacaoCredito process(AtualizacaoCreditoConsultaDTO item) throws Exception {
        // Key of type, credit number, credit year, update date and law code. For example, type 1,
        // credit 10, year Y, date D and code 7 give "1-10-Y-D-7". Rows with the same key share one
        // header.
        String chave = String.format("%d-%d-%d-%s-%d", item.getIdTipoAtualizacaoCredito(), item.getNrCredito(),
                item.getNrAnoCredito(), item.getDtAtualizacao().toString(), item.getCdControleLeiAto());

        // ConcurrentHashMap.compute runs the function atomically for the key, so two rows with the
        // same key cannot both create a header. An existing id is returned unchanged.
        Long finalId = cargaExistente.compute(chave, (k, v) -> {
            if (Objects.nonNull(v)) {
                return v;
            }
            Long nextVal = sequenceGeneratorRepository.getNextVal("S05IDTCEATUALIZAMONECRED");
            AtualizacaoMonetariaCredito atualizacaoMonetaria = new AtualizacaoMonetariaCredito();
            atualizacaoMonetaria.setId(nextVal);
            atualizacaoMonetaria.setNrAtualizacao(nrAtualizacao.getAndIncrement());
            atualizacaoMonetaria.setNrAnoAtualizacao(nrAnoAtualizacao);
            atualizacaoMonetaria.setTipoAtualizacaoCredito(TipoAtualizacaoCreditoSimAm.fromValue(item.getIdTipoAtualizacaoCredito()));
            atualizacaoMonetaria.setDtAtualizacao(item.getDtAtualizacao());
            // Starts at zero because the value of every row, including the first one, is added
            // after compute.
            atualizacaoMonetaria.setVlAtualizacao(BigDecimal.ZERO);
            atualizacaoMonetaria.setNrCredito(item.getNrCredito());
            atualizacaoMonetaria.setNrAnoCredito(item.getNrAnoCredito());
            atualizacaoMonetaria.setCdControleLeiAto(item.getCdControleLeiAto());
            atualizacaoMonetaria.setNrCredito(item.getNrCredito());
            atualizacaoMonetaria.setNrAnoCredito(item.getNrAnoCredito());
            atualizacaoMonetaria.setCdControleLeiAto(item.getCdControleLeiAto());
            log.info(ATUALIZACAO_CREDITO + "gerando novo registro -> {} ({}/{})", nextVal, nrAtualizacao, nrAnoAtualizacao);

            // Flushed right away so the new row exists before getReference and the later links
            // refer to it.
            atualizacaoCreditoRepository.saveAndFlush(atualizacaoMonetaria);
            return nextVal;
        });


        // getReference gives a proxy by id. Reading the value loads the current row, so sums from
        // earlier chunks are included.
        AtualizacaoMonetariaCredito atualizacaoMonetaria = entityManager.getReference(AtualizacaoMonetariaCredito.class, finalId);
        // Accumulates the row's value into the header. A header at 10.50 and a row of 4.50 end at
        // 15.00.
        atualizacaoMonetaria.setVlAtualizacao(atualizacaoMonetaria.getVlAtualizacao().add(item.getVlAtualizacao()));
        atualizacaoCreditoRepository.saveAndFlush(atualizacaoMonetaria);

        // The link type is picked in a fixed order: credit item first, then payment, then
        // installment plan. A zero id means the row is not of that kind.
        if (!Objects.equals(item.getIdCreditoContribuinteItem(), 0L)) {
            AtualizacaoMonetariaCreditoContribuinteId id = new AtualizacaoMonetariaCreditoContribuinteId();
            id.setAtualizacaoMonetariaCredito(atualizacaoMonetaria);
            id.setCreditoContribuinteItem(entityManager.getReference(CreditoContribuinteItem.class, item.getIdCreditoContribuinteItem()));
            id.setParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, item.getIdDebitoParcelaReceita()));

            AtualizacaoMonetariaCreditoContribuinte credito = new AtualizacaoMonetariaCreditoContribuinte();
            credito.setId(id);
            credito.setValor(item.getVlAtualizacao());
            return credito;
        }

        if (!Objects.equals(item.getIdPagamentoBloqueto(), 0L)) {
            PagamentoDebitoId pagamentoDebitoId = new PagamentoDebitoId();
            pagamentoDebitoId.setIdPagamentoBoleto(item.getIdPagamentoBloqueto());
            // A payment is identified by its boleto id together with the debt installment, so both
            // go into the composite key.
            pagamentoDebitoId.setDebitoParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, item.getIdDebitoParcelaReceita()));

            AtualizacaoMonetariaPagamentoId id = new AtualizacaoMonetariaPagamentoId();
            id.setAtualizacaoMonetariaCredito(atualizacaoMonetaria);
            id.setPagamentoDebito(entityManager.getReference(PagamentoDebito.class, pagamentoDebitoId));

            AtualizacaoMonetariaPagamento pagamento = new AtualizacaoMonetariaPagamento();
            pagamento.setId(id);
            pagamento.setValor(item.getVlAtualizacao());
            return pagamento;
        }

        if (!Objects.equals(item.getIdParcelamento(), 0L)) {
            AtualizacaoCreditoParcelamentoId parcelamentoId = new AtualizacaoCreditoParcelamentoId();
            // Unlike the other two links, this key holds the header id itself rather than an
            // entity reference.
            parcelamentoId.setAtualizacaoMonetariaCredito(atualizacaoMonetaria.getId());
            parcelamentoId.setIdParcelamento(item.getIdParcelamento());
            parcelamentoId.setIdDebitoParcelaReceita(item.getIdDebitoParcelaReceita());

            AtualizacaoCreditoParcelamento parcelamento = new AtualizacaoCreditoParcelamento();
            parcelamento.setId(parcelamentoId);
            parcelamento.setValor(item.getVlAtualizacao());
            return parcelamento;
        }
        // When all three ids are 0, returning null makes Spring Batch filter the row out, so the
        // writer never receives it. The header value has still been increased.
        return null;
    }

    @OnProcessError
    public void onProcessError(Object item, Exception e) throws Exception {
        // Logs the message together with the failing item serialized as JSON. Serialization can
        // throw, which this method declares.
        log.error("SIM-AM - Atualização Crédito - erro: {}\n{})", e.getMessage(), ObjectMapperSingleton.getObjectMapper().writeValueAsString(item));
    }
}
