/*
 * Turns each consultation row of a monetary-update reversal into a persistable link entity, making
 * sure each distinct reversal header exists only once. beforeStep must run first: it loads the
 * headers already stored for the date range into cargaExistente and seeds the reversal-number
 * counter. process then finds or creates the header for the row's key and builds a
 * credit-contributor, payment or parcelamento link that points at it. Headers are saved and
 * flushed at once, while the returned links are left to the step's writer.
 */
package br.com.ralronex.tributos.batch.simam.estornoatualizacaocredito;

import br.com.ralronex.tributos.domain.CreditoContribuinteItem;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.PagamentoDebitoId;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoCreditoParcelamento;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoCreditoParcelamentoId;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCredito;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoContribuinte;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoContribuinteId;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaPagamento;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaPagamentoId;
import br.com.ralronex.tributos.domain.simam.EstornoTipoAtualizacaoCredito;
import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoCreditoConsultaDTO;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.EstornoAtualizacaoCreditoRepository;
import br.com.ralronex.tributos.util.DateUtils;

import com.amazonaws.jmespath.ObjectMapperSingleton;
import com.fasterxml.jackson.core.JsonProcessingException;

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
@StepScope
@Slf4j
@RequiredArgsConstructor
public class EstornoAtualizacaoCreditoBatchProcessor implements ItemProcessor<EstornoAtualizacaoCreditoConsultaDTO, EstornoTipoAtualizacaoCredito> {

    private static final String ESTORNO_ATUALIZACAO_CREDITO = "SIM-AM - Estorno Atualização Crédito - ";
    /**
     * Next reversal number to hand out. It is seeded in beforeStep and advances only when a new
     * header is created.
     */
    private final AtomicLong nrEstorno = new AtomicLong(0L);
    private final EstornoAtualizacaoCreditoRepository estornoAtualizacaoCreditoRepository;
    private final SequenceGeneratorRepository sequenceGeneratorRepository;
    private final EntityManager entityManager;
    /**
     * Maps a header key to the id of its header row. Every item of this step execution shares it,
     * so repeated keys reuse one header.
     */
    private final Map<String, Long> cargaExistente = new ConcurrentHashMap<>();
    /**
     * Year of dataInicial, stamped on every new header as nrAnoEstorno.
     */
    private Long nrAnoEstorno;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        log.info(ESTORNO_ATUALIZACAO_CREDITO + "Iniciando geração de dados");
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));
        log.info(ESTORNO_ATUALIZACAO_CREDITO + "load da carga existente");
        // Preloading the headers stored for this period lets a rerun over the same period reuse
        // them instead of inserting them again.
        estornoAtualizacaoCreditoRepository.getCargaExistente(dataInicial, dataFinal).forEach(item -> cargaExistente.put(item.getChave(), item.getIdTceAtualizaMoneCredEst()));
        nrAnoEstorno = Long.valueOf(dataInicial.getYear());
        // Numbering starts from whatever findNextNrEstornoByExercicio returns for the year of
        // dataInicial.
        nrEstorno.set(estornoAtualizacaoCreditoRepository.findNextNrEstornoByExercicio(Long.valueOf(dataInicial.getYear())));
    }

    @Override
    public EstornoTipoAtualizacaoCredito process(EstornoAtualizacaoCreditoConsultaDTO dto) {
        // The key joins update number, update year, reversal date and act id. For example,
        // nrAtualizacao 12 and idAto 7 give 12-<ano>-<dtEstorno>-7. It must match the keys from
        // getCargaExistente for stored headers to be reused.
        String chave = String.format("%d-%d-%s-%d", dto.getNrAtualizacao(), dto.getNrAnoAtualizacao(), dto.getDtEstorno().toString(), dto.getIdAto());
        // Reuses the existing header for this key, or creates and persists a new one
        Long finalId = cargaExistente.compute(chave, (k, v) -> {
            if (Objects.nonNull(v)) {
                return v;
            }

            // The sequence call and saveAndFlush run inside compute. If either throws, no mapping
            // is stored, and the next row with this key tries again.
            Long nextVal = sequenceGeneratorRepository.getNextVal("S05IDTCEATUALIZAMONECRED");

            EstornoAtualizacaoMonetariaCredito estornoTipoAtualizacaoCredito = new EstornoAtualizacaoMonetariaCredito();
            estornoTipoAtualizacaoCredito.setId(nextVal);
            // getAndIncrement hands out the current value and then moves the counter on. With a
            // seed of 40, the first three new headers get 40, 41 and 42.
            estornoTipoAtualizacaoCredito.setNrEstorno(nrEstorno.getAndIncrement());
            estornoTipoAtualizacaoCredito.setNrAnoEstorno(nrAnoEstorno);
            estornoTipoAtualizacaoCredito.setNrAtualizacao(dto.getNrAtualizacao());
            estornoTipoAtualizacaoCredito.setNrAnoAtualizacao(dto.getNrAnoAtualizacao());
            estornoTipoAtualizacaoCredito.setCdControleLeiAto(dto.getIdAto());
            estornoTipoAtualizacaoCredito.setDtEstorno(dto.getDtEstorno());
            estornoTipoAtualizacaoCredito.setVlEstorno(dto.getVlEstorno());
            estornoTipoAtualizacaoCredito.setDsMotivo(dto.getDsMotivo());
            // Saving and flushing here puts the header in the database before any link that
            // references it is written.
            estornoAtualizacaoCreditoRepository.saveAndFlush(estornoTipoAtualizacaoCredito);
            return nextVal;
        });

        // The row's kind is chosen in order. A non-zero credit item id gives a credit-contributor
        // link; otherwise a non-zero payment id gives a payment link; anything else becomes a
        // parcelamento link.
        if (!Objects.equals(dto.getIdCreditoContribuinteItem(), 0L)) {
            EstornoAtualizacaoMonetariaCreditoContribuinteId id = new EstornoAtualizacaoMonetariaCreditoContribuinteId();
            // getReference supplies proxies that carry only the ids, so building the composite key
            // loads no rows.
            id.setEstornoAtualizacaoMonetariaCredito(entityManager.getReference(EstornoAtualizacaoMonetariaCredito.class, finalId));
            id.setCreditoContribuinteItem(entityManager.getReference(CreditoContribuinteItem.class, dto.getIdCreditoContribuinteItem()));
            id.setParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, dto.getIdDebitoParcelaReceita()));

            EstornoAtualizacaoMonetariaCreditoContribuinte estornoCredito = new EstornoAtualizacaoMonetariaCreditoContribuinte();
            estornoCredito.setId(id);
            estornoCredito.setValor(dto.getVlEstorno());
            return estornoCredito;
        }

        if (!Objects.equals(dto.getIdPagamentoBloqueto(), 0L)) {
            PagamentoDebitoId pagamentoDebitoId = new PagamentoDebitoId();
            pagamentoDebitoId.setIdPagamentoBoleto(dto.getIdPagamentoBloqueto());
            pagamentoDebitoId.setDebitoParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, dto.getIdDebitoParcelaReceita()));

            EstornoAtualizacaoMonetariaPagamentoId id = new EstornoAtualizacaoMonetariaPagamentoId();
            id.setEstornoAtualizacaoMonetariaCredito(entityManager.getReference(EstornoAtualizacaoMonetariaCredito.class, finalId));
            id.setPagamentoDebito(entityManager.getReference(PagamentoDebito.class, pagamentoDebitoId));

            EstornoAtualizacaoMonetariaPagamento pagamento = new EstornoAtualizacaoMonetariaPagamento();
            pagamento.setId(id);
            pagamento.setValor(dto.getVlEstorno());
            return pagamento;
        }

        // Unlike the other two links, this key holds plain ids, including the header id, rather
        // than entity references.
        EstornoAtualizacaoCreditoParcelamentoId parcelamentoId = new EstornoAtualizacaoCreditoParcelamentoId();
        parcelamentoId.setIdParcelamento(dto.getIdParcelamento());
        parcelamentoId.setIdDebitoParcelaReceita(dto.getIdDebitoParcelaReceita());
        parcelamentoId.setEstornoAtualizacaoMonetariaCredito(finalId);

        EstornoAtualizacaoCreditoParcelamento parcelamento = new EstornoAtualizacaoCreditoParcelamento();
        parcelamento.setId(parcelamentoId);
        parcelamento.setValor(dto.getVlEstorno());
        return parcelamento;
    }

    @OnProcessError
    public void onProcessError(Object item, Exception e) throws JsonProcessingException {
        // The failing item is logged as JSON. If serialization itself fails, the
        // JsonProcessingException escapes this listener.
        log.error(ESTORNO_ATUALIZACAO_CREDITO + "erro: {}\n{})", e.getMessage(), ObjectMapperSingleton.getObjectMapper().writeValueAsString(item));
    }

}
