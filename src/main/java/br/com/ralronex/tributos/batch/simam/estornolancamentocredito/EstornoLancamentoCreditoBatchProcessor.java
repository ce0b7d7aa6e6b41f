/*
 * Turns each credit-reversal query row into a link between a reversal header
 * (EstornoLancamentoCredito) and a debit installment. The header is created on first sight of its
 * key and reused afterwards. beforeStep must run first: it loads the starting reversal number for
 * the year of dataInicial and the existing headers for the entity and period into cargaExistente.
 * process then looks each row's key up in that map. For an unseen key it saves and flushes a new
 * header with a sequence id and the next reversal number. It always returns a new link entity
 * holding references to the header and the installment.
 */
package br.com.ralronex.tributos.batch.simam.estornolancamentocredito;

import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.simam.EstornoDebitoLancamentoCredito;
import br.com.ralronex.tributos.domain.simam.EstornoDebitoLancamentoCreditoID;
import br.com.ralronex.tributos.domain.simam.EstornoLancamentoCredito;
import br.com.ralronex.tributos.dto.simam.EstornoLancamentoCreditoConsultaDTO;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.EstornoLancamentoCreditoBatchRepository;
import br.com.ralronex.tributos.repository.simam.EstornoLancamentoCreditoRepository;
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
public class EstornoLancamentoCreditoBatchProcessor implements ItemProcessor<EstornoLancamentoCreditoConsultaDTO, EstornoDebitoLancamentoCredito> {

    private static final Logger LOGGER = LoggerFactory.getLogger(EstornoLancamentoCreditoBatchProcessor.class);

    private StepExecution stepExecution;

    /**
     * Next reversal number to hand out; getAndIncrement in process returns the current value and
     * advances it by one.
     */
    private AtomicLong ultimoNrEstorno = new AtomicLong(0);

    private Long nrAnoEstorno;

    /**
     * Maps the key built in process to the id of its header row. It is filled from the database in
     * beforeStep and grows as new headers are created, so rows sharing a key share one header.
     */
    private Map<String, Long> cargaExistente = new ConcurrentHashMap<>();

    private final SequenceGeneratorRepository sequenceGeneratorRepository;

    private final EntityManager entityManager;

    private final EstornoLancamentoCreditoBatchRepository estornoLancamentoCreditoBatchRepository;

    private final EstornoLancamentoCreditoRepository estornoLancamentoCreditoRepository;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;

        // Objects.requireNonNull turns a missing entidade, dataInicial or dataFinal parameter into
        // a NullPointerException before any numbering or loading happens.
        Long entidade = Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("entidade"));

        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));

        LOGGER.info("SIM-AM - Estorno Lançamento Crédito - Iniciando geração de dados - data inicial: {}, data final: {} ", dataInicial, dataFinal);

        // Numbering is per year and uses the year of dataInicial only. For example, if the
        // repository returns 5 for that year, the first new header gets 5 and the second gets 6.
        // Headers created in this run all get this year, whatever their own dtEstorno.
        ultimoNrEstorno.set(this.estornoLancamentoCreditoBatchRepository.findNextNrEstornoByExercicio((long) dataInicial.getYear()));
        nrAnoEstorno = (long) dataInicial.getYear();

        LOGGER.info("SIM-AM - Estorno Lançamento Crédito - load da carga existente");
        // Preloading headers already stored for the entity and period lets a rerun reuse them
        // instead of creating duplicates.
        this.estornoLancamentoCreditoRepository.getCargaExistenteEstornoLancamentoCredito(entidade, dataInicial, dataFinal).forEach(item -> cargaExistente.put(item.getChave(), item.getId()));
    }

    @Override
    public EstornoDebitoLancamentoCredito process(EstornoLancamentoCreditoConsultaDTO dto) {
        // The key joins nrCredito, nrAnoCredito, cdControleLeiAto and the reversal date with
        // hyphens. For example, credit 12 with control code 7 starts "12-", followed by the credit
        // year, then "-7-" and the date text. This must match the getChave values loaded in
        // beforeStep.
        String chave = String.format("%d-%d-%d-%s", dto.getNrCredito(), dto.getNrAnoCredito(), dto.getCdControleLeiAto(), dto.getDtEstorno().toString());

        // compute on the ConcurrentHashMap runs the creation block at most once per key. An
        // existing id is returned unchanged, and the returned id is stored under the key.
        Long finalId = this.cargaExistente.compute(chave, (k, v) -> {
            if(Objects.nonNull(v)) return v;

            // The header id comes from the named database sequence, not from JPA generation, so it
            // is known before save.
            Long nextVal = this.sequenceGeneratorRepository.getNextVal("s_estornolancamentocredito_id");

            EstornoLancamentoCredito estornoLancamentoCredito = new EstornoLancamentoCredito();
            estornoLancamentoCredito.setId(nextVal);
            // The current counter value is assigned, then the counter moves on. Reused headers do
            // not consume a number.
            estornoLancamentoCredito.setNrEstorno(ultimoNrEstorno.getAndIncrement());
            estornoLancamentoCredito.setNrAnoEstorno(nrAnoEstorno);
            estornoLancamentoCredito.setNrCredito(dto.getNrCredito());
            estornoLancamentoCredito.setNrAnoCredito(dto.getNrAnoCredito());
            estornoLancamentoCredito.setCdControleLeiAto(dto.getCdControleLeiAto());
            estornoLancamentoCredito.setDtEstorno(dto.getDtEstorno());
            estornoLancamentoCredito.setVlEstorno(dto.getVlEstorno());
            estornoLancamentoCredito.setDsMotivo(dto.getDsMotivo());

            LOGGER.info("SIM-AM - Estorno Lançamento Crédito - gerando novo registro -> {} ({}/{})", nextVal, estornoLancamentoCredito.getNrEstorno(), estornoLancamentoCredito.getNrAnoEstorno());

            this.estornoLancamentoCreditoBatchRepository.save(estornoLancamentoCredito);
            // Flushing sends the header insert to the database at once. It is then already written
            // before the chunk's link rows that refer to its id.
            entityManager.flush();

            return nextVal;
        });


        EstornoDebitoLancamentoCreditoID estornoDebitoLancamentoCreditoID = new EstornoDebitoLancamentoCreditoID();
        // getReference yields a reference by id without loading the entity, which is enough to
        // fill the composite key.
        estornoDebitoLancamentoCreditoID.setIdTceInscCreditoDAEst(entityManager.getReference(EstornoLancamentoCredito.class, finalId));
        estornoDebitoLancamentoCreditoID.setIdDebitoParcelaReceita(entityManager.getReference(DebitoParcelaTributo.class, dto.getIdDebitoParcelaReceita()));

        EstornoDebitoLancamentoCredito estornoDebitoLancamentoCredito = new EstornoDebitoLancamentoCredito();
        estornoDebitoLancamentoCredito.setId(estornoDebitoLancamentoCreditoID);
        // The link carries the row's vlEstorno. A header reused by several rows keeps the value of
        // the row that created it.
        estornoDebitoLancamentoCredito.setValor(dto.getVlEstorno());

        return estornoDebitoLancamentoCredito;
    }

    @OnProcessError
    public void onProcessError(EstornoLancamentoCreditoConsultaDTO item, Exception e) throws JsonProcessingException {
        LOGGER.error("SIM-AM - Estorno Lançamento Crédito - erro: {}\n{})", e.getMessage(), ObjectMapperSingleton.getObjectMapper().writeValueAsString(item));
    }
}
