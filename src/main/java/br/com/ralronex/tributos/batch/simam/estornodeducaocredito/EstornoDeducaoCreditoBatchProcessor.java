/*
 * Turns each query row into a reversal link record, first making sure its parent reversal record
 * exists. Before the step, it loads the ids of reversals already stored for the entity and date
 * range into a map keyed by deduction number, year, act and reversal date, and reads the next
 * reversal number for the year of dataInicial. process looks up or creates the parent by that key,
 * then picks a cancellation, payment or credit link by which source id is non-zero; the writer
 * saves those links. Step scope gives each step execution a fresh map and counter.
 */
package br.com.ralronex.tributos.batch.simam.estornodeducaocredito;

import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCancelamento;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCancelamentoId;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCredito;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCreditoCredito;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCreditoCreditoId;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoPagamento;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoPagamentoId;
import br.com.ralronex.tributos.domain.simam.EstornoTipoDeducaoCredito;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoCreditoConsultaDTO;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoCreditoBatchRepository;
import br.com.ralronex.tributos.repository.simam.EstornoDeducaoCreditoRepository;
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
public class EstornoDeducaoCreditoBatchProcessor implements ItemProcessor<EstornoDeducaoCreditoConsultaDTO, EstornoTipoDeducaoCredito> {

    private static final String ESTORNO_DEDUCAO_CREDITO = "SIM-AM - Estorno Deduções de Créditos - ";

    /**
     * Next reversal number to hand out. It is seeded in beforeStep and advanced once per newly
     * created parent, so numbers within a run are consecutive.
     */
    private final AtomicLong ultimoNrEstorno = new AtomicLong(0);
    /**
     * Maps a reversal key to its parent id. It is filled from stored rows in beforeStep and
     * extended by process, so every row sharing a key points at one parent.
     */
    private final Map<String, Long> cargaExistente = new ConcurrentHashMap<>();

    private final EntityManager entityManager;
    private final SequenceGeneratorRepository sequenceGeneratorRepository;
    private final EstornoDeducaoCreditoBatchRepository estornoDeducaoCreditoBatchRepository;
    private final EstornoDeducaoCreditoRepository estornoDeducaoCreditoRepository;
    private final EntidadeRepository entidadeRepository;

    /**
     * Year stamped on every new parent, taken from dataInicial: 2021 for a range starting
     * 2021-11-15.
     */
    private Long nrAnoEstorno;
    private StepExecution stepExecution;

    @BeforeStep
    public void beforeStep(final StepExecution stepExecution) {
        this.stepExecution = stepExecution;
        log.info(ESTORNO_DEDUCAO_CREDITO + "Iniciando geração de dados");

        // requireNonNull fails the step here if a required parameter has no value of the expected
        // type.
        final LocalDate dataInicial = DateUtils.dateToLocalDate(
                Objects.requireNonNull(this.stepExecution.getJobExecution()
                        .getJobParameters().getDate("dataInicial")));
        final LocalDate dataFinal = DateUtils.dateToLocalDate(
                Objects.requireNonNull(this.stepExecution.getJobExecution()
                        .getJobParameters().getDate("dataFinal")));
        final Long entidade = Objects.requireNonNull(this.stepExecution.getJobExecution()
                .getJobParameters().getLong("entidade"));

        log.info(ESTORNO_DEDUCAO_CREDITO + "Iniciando geração de dados - data inicial: {}, data final: {}, entidade: {} ", dataInicial, dataFinal, entidade);
        nrAnoEstorno = (long) dataInicial.getYear();

        log.info(ESTORNO_DEDUCAO_CREDITO + "load da carga existente");
        // Stored keys come from buildChave, so a row reuses a stored parent only when that text
        // equals the key built in process.
        estornoDeducaoCreditoRepository.getCargaEstornoDeducaoCredito(entidade, dataInicial, dataFinal)
                .forEach(item -> cargaExistente.put(item.buildChave(), item.getId()));

        log.info(ESTORNO_DEDUCAO_CREDITO + "atualizando último NrEstorno");
        // The repository gives the next free number, and getAndIncrement hands that exact value
        // out first: if it returns 15, the first two new parents get 15 and 16.
        ultimoNrEstorno.set(estornoDeducaoCreditoBatchRepository.findNextNrEstornoByExercicio((long) dataInicial.getYear()));
    }

    @Override
    public EstornoTipoDeducaoCredito process(final EstornoDeducaoCreditoConsultaDTO dto) {
        // Example: nrDeducao 12, year 2021 and act 7 give "12-2021-7-" followed by the date's
        // toString text; a null date throws here.
        final var chave = String.format("%d-%d-%d-%s",
                dto.getNrDeducao(), dto.getNrAnoDeducao(), dto.getIdAto(), dto.getDtEstorno().toString());

        // reuses the id already loaded for this key, otherwise creates and persists a new estorno
        final var finalId = cargaExistente.compute(chave, (k, v) -> {

            if (Objects.nonNull(v)) {
                return v;
            }

            // ConcurrentHashMap.compute runs this function atomically per key, so the sequence
            // value, reversal number and insert happen once per new key.
            final var nextVal = sequenceGeneratorRepository.getNextVal("s_estornodeducaocredito_id");

            final var estornoDeducaoCredito = new EstornoDeducaoCredito();
            estornoDeducaoCredito.setId(nextVal);
            estornoDeducaoCredito.setNrDeducao(dto.getNrDeducao());
            estornoDeducaoCredito.setNrAnoDeducao(dto.getNrAnoDeducao());
            estornoDeducaoCredito.setCdControleLeiAto(dto.getIdAto());
            estornoDeducaoCredito.setDtEstorno(dto.getDtEstorno());
            estornoDeducaoCredito.setVlEstorno(dto.getVlEstorno());
            estornoDeducaoCredito.setDsMotivo(dto.getDsMotivo());
            estornoDeducaoCredito.setNrEstorno(ultimoNrEstorno.getAndIncrement());
            estornoDeducaoCredito.setNrAnoEstorno(nrAnoEstorno);

            log.info(ESTORNO_DEDUCAO_CREDITO + "gerando novo registro -> {} ({}/{})",
                    nextVal,
                    estornoDeducaoCredito.getNrEstorno(),
                    estornoDeducaoCredito.getNrAnoEstorno());

            estornoDeducaoCreditoBatchRepository.save(estornoDeducaoCredito);

            // Flushing sends the insert to the database now, before the writer saves link rows
            // that refer to this id.
            entityManager.flush();

            return nextVal;
        });

        // A non-zero cancellation id takes precedence over payment and credit;
        // Objects.equals(null, 0L) is false, so a null id also lands here.
        if (!Objects.equals(dto.getIdCancelamento(), 0L)) {
            final var id = new EstornoDeducaoCancelamentoId();
            // getReference yields proxies without loading the parent or installment; only their
            // ids are needed for the composite key.
            id.setEstornoDeducaoCredito(entityManager.getReference(EstornoDeducaoCredito.class, finalId));
            id.setDebitoParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, dto.getIdDebitoParcelaReceita()));
            id.setEntidade(entidadeRepository.getOne(dto.getEntidade()));
            id.setExercicio(dto.getExercicio());
            id.setIdCancelamento(dto.getIdCancelamento());

            final var estornoDeducaoCancelamento = new EstornoDeducaoCancelamento();
            estornoDeducaoCancelamento.setId(id);
            estornoDeducaoCancelamento.setValor(dto.getVlEstorno());

            return estornoDeducaoCancelamento;
        }

        // Reached only when the cancellation id is 0; a non-zero payment slip id makes a payment
        // link.
        if (!Objects.equals(dto.getIdPagamentoBloqueto(), 0L)) {
            final var id = new EstornoDeducaoPagamentoId();
            id.setEstornoDeducaoCredito(entityManager.getReference(EstornoDeducaoCredito.class, finalId));
            id.setIdPagamentoBoleto(dto.getIdPagamentoBloqueto());
            id.setDebitoParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, dto.getIdDebitoParcelaReceita()));

            final var estornoDeducaoPagamento = new EstornoDeducaoPagamento();
            estornoDeducaoPagamento.setId(id);
            estornoDeducaoPagamento.setValor(dto.getVlEstorno());

            return estornoDeducaoPagamento;
        }

        // Rows with both ids equal to 0 become a credit link, which carries no value of its own.
        final var id = new EstornoDeducaoCreditoCreditoId();
        id.setEstornoDeducaoCredito(entityManager.getReference(EstornoDeducaoCredito.class, finalId));
        id.setCreditoContribuinteItem(dto.getIdCreditoContribuinteItem());
        id.setIdDebitoParcelaReceita(dto.getIdDebitoParcelaReceita());

        final var estornoDeducaoCreditoCredito = new EstornoDeducaoCreditoCredito();
        estornoDeducaoCreditoCredito.setId(id);

        return estornoDeducaoCreditoCredito;

    }

    /**
     * Spring Batch calls this when process throws; it logs the message with the row serialised to
     * JSON. A serialisation failure propagates out of the listener.
     */
    @OnProcessError
    public void onProcessError(final EstornoDeducaoCreditoConsultaDTO item,
                               final Exception e) throws JsonProcessingException {
        log.error(ESTORNO_DEDUCAO_CREDITO + "erro: {}\n{})", e.getMessage(), ObjectMapperSingleton.getObjectMapper().writeValueAsString(item));
    }
}
