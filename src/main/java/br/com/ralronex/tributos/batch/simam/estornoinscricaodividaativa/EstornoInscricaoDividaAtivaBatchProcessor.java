/*
 * Converts each query row into an estorno inscription record with its debt link. beforeStep reads
 * the job dates and seeds a counter for estorno numbers from the repository, keyed on the year of
 * dataInicial. process then takes an id from a database sequence, numbers the estorno from the
 * counter, saves and flushes it, and attaches an EstornoDebitoInscricaoDividaAtiva pointing to the
 * saved row and the debt parcel. The bean is step scoped, so the counter and the year are reset
 * for every step execution. onProcessError logs a failed item as JSON.
 */
package br.com.ralronex.tributos.batch.simam.estornoinscricaodividaativa;

import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.simam.EstornoDebitoInscricaoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.EstornoDebitoInscricaoDividaAtivaID;
import br.com.ralronex.tributos.domain.simam.EstornoInscricaoCreditoDividaAtiva;
import br.com.ralronex.tributos.dto.simam.EstornoDividaAtivaConsultaDTO;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.EstornoInscricaoDividaAtivaRepository;
import br.com.ralronex.tributos.util.DateUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import javax.persistence.EntityManager;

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
public class EstornoInscricaoDividaAtivaBatchProcessor implements ItemProcessor<EstornoDividaAtivaConsultaDTO, EstornoInscricaoCreditoDividaAtiva> {

    private static final Logger LOGGER = LoggerFactory.getLogger(EstornoInscricaoDividaAtivaBatchProcessor.class);

    private StepExecution stepExecution;

    private final ObjectMapper objectMapper;
    private final SequenceGeneratorRepository sequenceGeneratorRepository;
    private final EstornoInscricaoDividaAtivaRepository estornoInscricaoDividaAtivaRepository;
    private final EntityManager entityManager;

    /**
     * Holds zero only until beforeStep replaces it. getAndIncrement in process hands each item the
     * current value and then advances it.
     */
    private final AtomicLong ultimoNrEstorno = new AtomicLong(0);
    private Long nrAnoEstorno;

    public EstornoInscricaoDividaAtivaBatchProcessor(ObjectMapper objectMapper,
                                                     SequenceGeneratorRepository sequenceGeneratorRepository,
                                                     EstornoInscricaoDividaAtivaRepository estornoInscricaoDividaAtivaRepository,
                                                     EntityManager entityManager) {
        this.objectMapper = objectMapper;
        this.sequenceGeneratorRepository = sequenceGeneratorRepository;
        this.estornoInscricaoDividaAtivaRepository = estornoInscricaoDividaAtivaRepository;
        this.entityManager = entityManager;
    }

    @BeforeStep
    public void beforeStep(final StepExecution stepExecution) {
        this.stepExecution = stepExecution;

        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));

        LOGGER.info("SIM-AM - Estorno Inscrição Dívida Ativa - Iniciando geração de dados - idControle: {}, exercicio: {} ",dataInicial, dataFinal);

        // If the repository returns 15, the first item processed gets nrEstorno 15, the next gets
        // 16, and so on. nrAnoEstorno is set once here, so every item carries the year of
        // dataInicial.
        ultimoNrEstorno.set(estornoInscricaoDividaAtivaRepository.findNextNrEstornoByExercicio((long) dataInicial.getYear()));
        nrAnoEstorno = (long) dataInicial.getYear();
    }

    @Override
    public EstornoInscricaoCreditoDividaAtiva process(EstornoDividaAtivaConsultaDTO dto) {
        // The sequence value becomes the entity's primary key and is reused below to reference the
        // same row.
        Long nextVal = sequenceGeneratorRepository.getNextVal("s05idtceinsccreditodaest");

        EstornoInscricaoCreditoDividaAtiva estornoInscricaoCreditoDividaAtiva = new EstornoInscricaoCreditoDividaAtiva();
        estornoInscricaoCreditoDividaAtiva.setId(nextVal);
        estornoInscricaoCreditoDividaAtiva.setNrEstorno(ultimoNrEstorno.getAndIncrement());
        estornoInscricaoCreditoDividaAtiva.setNrAnoEstorno(nrAnoEstorno);
        estornoInscricaoCreditoDividaAtiva.setNrDivida(dto.getNrDivida());
        estornoInscricaoCreditoDividaAtiva.setNrAnoDivida(dto.getNrAnoDivida());
        estornoInscricaoCreditoDividaAtiva.setCdControleLeiAto(dto.getIdAto());
        estornoInscricaoCreditoDividaAtiva.setDtEstorno(dto.getDtEstorno());
        estornoInscricaoCreditoDividaAtiva.setVlEstorno(dto.getVlEstorno());
        estornoInscricaoCreditoDividaAtiva.setDsMotivo(dto.getDsMotivo());

        // saveAndFlush writes the row immediately, before the chunk reaches the writer. The
        // reference built from nextVal below therefore targets a row already sent to the database.
        estornoInscricaoDividaAtivaRepository.saveAndFlush(estornoInscricaoCreditoDividaAtiva);

        EstornoDebitoInscricaoDividaAtivaID id = new EstornoDebitoInscricaoDividaAtivaID();
        // getReference builds entity references from ids alone; the two references form the
        // composite key of the debt link.
        id.setIdTceInscCreditoDAEst(entityManager.getReference(EstornoInscricaoCreditoDividaAtiva.class, nextVal));
        id.setIdDebitoParcelaReceita(entityManager.getReference(DebitoParcelaTributo.class, dto.getIdDebitoParcelaReceita()));

        // o vínculo com o débito é montado aqui e gravado pelo writer, em cascata com o estorno
        EstornoDebitoInscricaoDividaAtiva estornoDebitoInscricaoDividaAtiva = new EstornoDebitoInscricaoDividaAtiva();
        estornoDebitoInscricaoDividaAtiva.setId(id);
        // The link carries the full estorno value of the row, since each row yields exactly one
        // debt link.
        estornoDebitoInscricaoDividaAtiva.setValor(dto.getVlEstorno());
        // List.of returns an unmodifiable list, so it is copied into an ArrayList to keep the
        // debit collection modifiable.
        estornoInscricaoCreditoDividaAtiva.setDebito(new ArrayList<>(List.of(estornoDebitoInscricaoDividaAtiva)));

        return estornoInscricaoCreditoDividaAtiva;
    }

    @OnProcessError
    public void onProcessError(EstornoDividaAtivaConsultaDTO item, Exception e) throws JsonProcessingException {
        LOGGER.error("SIM-AM - Estorno Inscrição Dívida Ativa - erro: {}\n{})", e.getMessage(), objectMapper.writeValueAsString(item));
    }

}
