/*
 * Turns each reversal row read by the batch into a link record and creates the shared reversal
 * header only once per key. beforeStep runs first. It reads the job's dates and entity, takes the
 * reversal year from the start date, seeds the running reversal number from the repository and
 * preloads the keys of headers already stored for the period into cargaExistente. process then
 * builds a key from the row, reuses or saves a header for that key, and returns one of three link
 * records that points at the header by id. The class is step-scoped, so the map and the counter
 * last for one step run only.
 */
package br.com.ralronex.tributos.batch.simam.estornoatualizacaomonetariada;

import br.com.ralronex.tributos.domain.CreditoContribuinteItem;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoCreditoDA;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoCreditoDAId;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoDA;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoParcelamentoDA;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoParcelamentoDAId;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaPagamentoDA;
import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaPagamentoDAId;
import br.com.ralronex.tributos.domain.simam.EstornoTipoAtualizacaoMonetariaCreditoDA;
import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoMonetariaCreditoDAConsultaDTO;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.EstAtualizacaoMonCreditoDACustomRepository;
import br.com.ralronex.tributos.repository.simam.EstornoAtualizacaoMonetariaCreditoDARepository;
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
public class EstornoAtualizacaoMonetariaCreditoDABatchProcessor implements ItemProcessor<EstornoAtualizacaoMonetariaCreditoDAConsultaDTO,
        EstornoTipoAtualizacaoMonetariaCreditoDA> {

    private static final Logger LOGGER = LoggerFactory.getLogger(EstornoAtualizacaoMonetariaCreditoDABatchProcessor.class);
    private static final String PREFIXO = "SIM-AM - Estorno Atualização Monetária da Dívida Ativa - ";
    /**
     * Next reversal number to hand out. It is seeded in beforeStep and advanced once per new
     * header, so the numbers run consecutively within the step.
     */
    private final AtomicLong ultimoNrEstorno = new AtomicLong(0L);
    private final EntityManager entityManager;
    /**
     * Header id for each row key, covering both preloaded headers and those created in process. It
     * is a concurrent map, so the compute call below is atomic per key.
     */
    private final Map<String, Long> cargaExistente = new ConcurrentHashMap<>();
    private final SequenceGeneratorRepository sequenceGeneratorRepository;
    private final EstornoAtualizacaoMonetariaCreditoDARepository estornoAtualizacaoMonetariaCreditoDARepository;
    private final EstAtualizacaoMonCreditoDACustomRepository estAtualizacaoMonCreditoDACustomRepository;
    private Long nrAnoEstorno;
    private StepExecution stepExecution;

    @BeforeStep
    public void beforeStep(final StepExecution stepExecution) {
        this.stepExecution = stepExecution;
        LOGGER.info(PREFIXO + "Iniciando geração de dados");

        // A missing dataInicial, dataFinal or entidade parameter throws NullPointerException here,
        // which fails the step before any row is processed.
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(this.stepExecution.getJobExecution()
                .getJobParameters().getDate("dataInicial")));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(this.stepExecution.getJobExecution()
                .getJobParameters().getDate("dataFinal")));
        Long entidade = Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("entidade"));

        LOGGER.info(PREFIXO + "Iniciando geração de dados - data inicial: {}, data final: {}, entidade: {} ", dataInicial, dataFinal, entidade);

        // The reversal year comes from the start date alone, so a range that crosses a year
        // boundary still numbers every header under the start year.
        this.nrAnoEstorno = (long) dataInicial.getYear();
        LOGGER.info(PREFIXO + "Atualizando último NrAtualizacao");
        // The repository value is handed out as is by the first getAndIncrement, so the first new
        // header gets exactly this number.
        this.ultimoNrEstorno.set(estornoAtualizacaoMonetariaCreditoDARepository.findNextNrEstornoByExercicio((long) dataInicial.getYear()));

        LOGGER.info(PREFIXO + "load da carga existente");
        // Preloading lets a rerun over the same period reuse stored headers instead of saving them
        // again. Only keys from this date range are loaded.
        estAtualizacaoMonCreditoDACustomRepository.getCargaExistente(dataInicial, dataFinal)
                .forEach(item -> cargaExistente.put(item.getChave(), item.getIdTceAtualizamoneCredDAEst()));
    }

    @Override
    public EstornoTipoAtualizacaoMonetariaCreditoDA process(final EstornoAtualizacaoMonetariaCreditoDAConsultaDTO item) {
        // Rows that share update number, update year, reversal date and act share one header. For
        // example, nrAtualizacao 5, nrAnoAtualizacao 8 and idAto 7 give "5-8-", then the reversal
        // date text, then "-7".
        final var chave = String.format("%d-%d-%s-%d",
                item.getNrAtualizacao(),
                item.getNrAnoAtualizacao(),
                item.getDtEstorno().toString(),
                item.getIdAto());

        // reaproveita o estorno já gravado para a chave ou grava um novo
        final var finalId = cargaExistente.compute(chave, (k, v) -> {
            if (Objects.nonNull(v)) {
                return v;
            }
            // Reached only for a key that has no header yet. The id comes from the database
            // sequence, and the header is saved and flushed so that the references built below
            // point at a stored row. If saving throws, compute stores nothing for the key.
            final var nextId = sequenceGeneratorRepository.getNextVal("s_estornoatualizamonecredda_id");
            var atualizacao = new EstornoAtualizacaoMonetariaCreditoDA();
            atualizacao.setId(nextId);
            atualizacao.setNrEstorno(ultimoNrEstorno.getAndIncrement());
            atualizacao.setNrAnoEstorno(nrAnoEstorno);
            atualizacao.setNrAtualizacao(item.getNrAtualizacao());
            atualizacao.setNrAnoAtualizacao(item.getNrAnoAtualizacao());
            atualizacao.setCdControleLeiAto(item.getIdAto());
            atualizacao.setDtEstorno(item.getDtEstorno());
            atualizacao.setDsMotivo(item.getDsMotivo());
            atualizacao.setVlEstorno(item.getVlEstorno());
            estornoAtualizacaoMonetariaCreditoDARepository.saveAndFlush(atualizacao);

            return nextId;
        });

        // The row's ids pick the link type in order: credit item first, then payment, then
        // installment. Only an id equal to 0 skips a branch.
        if (!Objects.equals(item.getIdCreditoContribuinteItem(), 0L)) {
            final var id = new EstornoAtualizacaoMonetariaCreditoCreditoDAId();
            // getReference yields a proxy by id without loading the header, which was flushed
            // earlier in this step.
            id.setAtualizacaoMonetariaCreditoDA(entityManager.getReference(EstornoAtualizacaoMonetariaCreditoDA.class, finalId));
            id.setIdCreditoContribuinteItem(entityManager.getReference(CreditoContribuinteItem.class, item.getIdCreditoContribuinteItem()));
            id.setIdDebitoParcelaReceita(item.getIdDebitoParcelaReceita());

            return new EstornoAtualizacaoMonetariaCreditoCreditoDA(id, item.getVlEstorno());
        } else if (!Objects.equals(item.getIdPagamentoBloqueto(), 0L)) {
            // Payment case: the credit item id is 0 and the payment id is not.
            final var id = new EstornoAtualizacaoMonetariaPagamentoDAId();
            id.setEstornoAtualizacaoMonetariaCreditoDA(entityManager.getReference(EstornoAtualizacaoMonetariaCreditoDA.class, finalId));
            id.setIdDebitoParcelaReceita(item.getIdDebitoParcelaReceita());
            id.setIdPagamentoBloqueto(item.getIdPagamentoBloqueto());

            return new EstornoAtualizacaoMonetariaPagamentoDA(id, item.getVlEstorno());
        } else {
            // Installment case: both the credit item and payment ids are 0, so the row is linked
            // through its installment id.
            final var id = new EstornoAtualizacaoMonetariaCreditoParcelamentoDAId();
            id.setIdParcelamento(item.getIdParcelamento());
            id.setEstornoAtualizacaoMonetariaCreditoDA(entityManager.getReference(EstornoAtualizacaoMonetariaCreditoDA.class, finalId));
            id.setIdDebitoParcelaReceita(item.getIdDebitoParcelaReceita());

            return new EstornoAtualizacaoMonetariaCreditoParcelamentoDA(id, item.getVlEstorno());
        }
    }

    @OnProcessError
    public void onProcessError(final EstornoAtualizacaoMonetariaCreditoDAConsultaDTO item, final Exception e) throws JsonProcessingException {
        // Logs the error message with the failing row as JSON. If the row cannot be serialized,
        // JsonProcessingException propagates from the listener.
        LOGGER.error(PREFIXO + "Erro: {}\n{})", e.getMessage(), ObjectMapperSingleton.getObjectMapper().writeValueAsString(item));
    }
}
