/*
 * Turns each Dívida Ativa consulta row into a link record that points at a header
 * AtualizacaoMonetariaCreditoDA, and creates headers as needed. beforeStep must run first: it
 * captures the year, sets the next NrAtualizacao counter, and loads the existing headers for the
 * date range into cargaExistente by composite key. process builds the row's key, reuses the header
 * id or inserts a new header, adds the row's value to the header total, and returns one of three
 * link types based on which id the row carries. A row with none of those ids returns null, so
 * Spring Batch filters it out before the writer.
 */
package br.com.ralronex.tributos.batch.simam.atualizacaomonetariada;

import br.com.ralronex.tributos.domain.CreditoContribuinteItem;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoCreditoDA;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoCreditoDAId;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoDA;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoParcelamentoDA;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoParcelamentoDAId;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaPagamentoDA;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaPagamentoDAId;
import br.com.ralronex.tributos.domain.simam.TipoAtualizacaoMonetariaCreditoDA;
import br.com.ralronex.tributos.dto.simam.AtualizacaoMonetariaCreditoDAConsultaDTO;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaCreditoDARepository;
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
@RequiredArgsConstructor
public class AtualizacaoMonetariaCreditoDABatchProcessor implements ItemProcessor<AtualizacaoMonetariaCreditoDAConsultaDTO, TipoAtualizacaoMonetariaCreditoDA> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AtualizacaoMonetariaCreditoDABatchProcessor.class);

    /**
     * Prefix that opens every log line of this processor.
     */
    private static String PREFIXO = "SIM-AM - Atualização Monetária da Dívida Ativa - ";

    /**
     * Next NrAtualizacao to assign, seeded in beforeStep and advanced once for each header created
     * in process.
     */
    private AtomicLong ultimoNrAtualizacao = new AtomicLong(0L);

    /**
     * Year of dataInicial, stored on every header created during this step.
     */
    private Long nrAnoAtualizacao;

    private StepExecution stepExecution;

    /**
     * Maps a composite key to a header id and is shared by every process call in the step.
     * Existing headers match only if getChave yields the same format as the key built in process;
     * otherwise a new header is created for that key.
     */
    private final Map<String, Long> cargaExistente = new ConcurrentHashMap<>();

    private final EntityManager entityManager;
    private final SequenceGeneratorRepository sequenceGeneratorRepository;
    private final AtualizacaoMonetariaCreditoDARepository atualizacaoMonetariaCreditoDARepository;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;

        LOGGER.info(PREFIXO + "Iniciando geração de dados");

        final LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
        final LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));
        final Long entidade = Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("entidade"));
        LOGGER.info(PREFIXO + "Iniciando geração de dados - data inicial: {}, data final: {}, entidade: {} ", dataInicial, dataFinal, entidade);

        // For example, a dataInicial of 2023-03-15 gives nrAnoAtualizacao 2023.
        nrAnoAtualizacao = Long.valueOf(dataInicial.getYear()); // ano da data inicial

        LOGGER.info(PREFIXO + "Atualizando último NrAtualizacao");
        // The repository's value for that year becomes the number given to the first new header.
        ultimoNrAtualizacao.set(atualizacaoMonetariaCreditoDARepository.findNextNrAtualizacaoByExercicio(Long.valueOf(dataInicial.getYear())));

        LOGGER.info(PREFIXO + "load da carga existente");
        atualizacaoMonetariaCreditoDARepository
                .getCargaExistente(dataInicial, dataFinal)
                .forEach(item -> cargaExistente.put(item.getChave(), item.getIdTceAtualizamoneCredDA()));
    }

    @Override
    public TipoAtualizacaoMonetariaCreditoDA process(AtualizacaoMonetariaCreditoDAConsultaDTO item) {
        // For example, type 1, dívida 55, year 2020, date 2023-01-31 and lei/ato 7 give
        // "1-55-2020-2023-01-31-7"; a null dtAtualizacao throws here.
        String chave = String.format("%d-%d-%d-%s-%d",
                item.getIdTipoAtualizacaoCredito(),
                item.getNrdivida(),
                item.getNranodivida(),
                item.getDtAtualizacao().toString(),
                item.getCdControleLeiAto());

        // ConcurrentHashMap.compute runs this function atomically for a key, so a key gets one
        // header even under concurrent calls; an id already present is returned unchanged and
        // nothing is created.
        Long finalId = cargaExistente.compute(chave, (k, v) -> {

            if (Objects.nonNull(v)) {
                return v;
            }

            // The header id comes from the database sequence and not from JPA id generation.
            Long nextId = sequenceGeneratorRepository.getNextVal("S05IDTCEATUALIZAMONECREDDA");

            AtualizacaoMonetariaCreditoDA atualizacao =  new AtualizacaoMonetariaCreditoDA();
            atualizacao.setId(nextId);
            atualizacao.setDtAtualizacao(item.getDtAtualizacao());
            atualizacao.setIdTipoAtualizacaoCredito(item.getIdTipoAtualizacaoCredito());
            // getAndIncrement hands out the current value, then advances it; a seed of 10 numbers
            // new headers 10, 11, 12 in order of creation.
            atualizacao.setNrAtualizacao(ultimoNrAtualizacao.getAndIncrement());
            atualizacao.setNrAnoAtualizacao(nrAnoAtualizacao);

            atualizacao.setNrDivida(item.getNrdivida());
            atualizacao.setNrAnoDivida(item.getNranodivida());
            atualizacao.setCdControleLeiAto(item.getCdControleLeiAto());

            // The total starts at zero so that the additions made for each row build the header's
            // value.
            atualizacao.setVlAtualizacao(BigDecimal.ZERO);
            atualizacao.setNrDivida(item.getNrdivida());
            atualizacao.setNrAnoDivida(item.getNranodivida());
            atualizacao.setCdControleLeiAto(item.getCdControleLeiAto());

            LOGGER.info(PREFIXO + "Gerando novo registro -> {} ({}/{})",
                    nextId, atualizacao.getNrAtualizacao(), atualizacao.getNrAnoAtualizacao());
            // Inserts the header at once, so its id exists in the database before any link row
            // that refers to it is written.
            atualizacaoMonetariaCreditoDARepository.saveAndFlush(atualizacao);

            return nextId;
        });

        // getReference yields the managed header, and the added amount is written when the
        // persistence context is flushed; for example, rows of 12.50 and 7.30 take a new header
        // from 0 to 19.80.
        AtualizacaoMonetariaCreditoDA atualizacaoMonetariaDA = entityManager.getReference(AtualizacaoMonetariaCreditoDA.class, finalId);
        atualizacaoMonetariaDA.setVlAtualizacao(atualizacaoMonetariaDA.getVlAtualizacao().add(item.getVlAtualizacao()));

        // The id checks run in this order and the first match wins; a row with none of them
        // returns null after its value has already been added to the header.
        if (item.hasIdCreditoContribuinteItem()) {
            AtualizacaoMonetariaCreditoCreditoDAId id = new AtualizacaoMonetariaCreditoCreditoDAId();
            id.setAtualizacaoMonetariaCreditoDA(entityManager.getReference(AtualizacaoMonetariaCreditoDA.class, finalId));
            id.setIdCreditoContribuinteItem(entityManager.getReference(CreditoContribuinteItem.class, item.getIdCreditoContribuinteItem()));
            id.setIdDebitoParcelaReceita(item.getIddebitoparcelareceita());
            return new AtualizacaoMonetariaCreditoCreditoDA(id, item.getVlAtualizacao());
        }

        if (item.hasIdPagamentoBloqueto()) {
            AtualizacaoMonetariaPagamentoDAId id = new AtualizacaoMonetariaPagamentoDAId();
            id.setAtualizacaoMonetariaCreditoDA(entityManager.getReference(AtualizacaoMonetariaCreditoDA.class, finalId));
            id.setIdDebitoParcelaReceita(item.getIddebitoparcelareceita());
            id.setIdPagamentoBloqueto(item.getIdpagamentobloqueto());
            return new AtualizacaoMonetariaPagamentoDA(id, item.getVlAtualizacao());
        }

        if (item.hasIdParcelamento()) {
            AtualizacaoMonetariaCreditoParcelamentoDAId id = new AtualizacaoMonetariaCreditoParcelamentoDAId();
            id.setIdParcelamento(item.getIdParcelamento());
            // Unlike the other two link types, this id holds the raw header id and not an entity
            // reference.
            id.setAtualizacaoMonetariaCreditoDA(finalId);
            id.setIdDebitoParcelaReceita(item.getIddebitoparcelareceita());
            return new AtualizacaoMonetariaCreditoParcelamentoDA(id, item.getVlAtualizacao());
        }

        return null;
    }

    @OnProcessError
    public void onProcessError(AtualizacaoMonetariaCreditoDAConsultaDTO item, Exception e) throws Exception {
        // Logs the failing item as JSON, then rethrows the original exception so the step's normal
        // error handling still applies.
        LOGGER.error(PREFIXO + "Erro: {}\n{})", e.getMessage(), ObjectMapperSingleton.getObjectMapper().writeValueAsString(item));
        throw e;
    }
}
