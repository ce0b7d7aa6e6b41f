/*
 * Groups paid amounts into collection records. A key built from each row decides which
 * ArrecadacaoCredito the row belongs to, and each row yields an ArrecadacaoCreditoPagamento
 * linking that collection to the paid debt. beforeStep must run first: it loads the keys already
 * stored and fixes the year and the starting number for new records. This state lives in the
 * step-scoped instance, so all chunks of one step execution share it.
 */
package br.com.ralronex.tributos.batch.simam.arrecadacaocredito;

import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.PagamentoDebitoId;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCredito;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoPagamento;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCreditoPagamentoId;
import br.com.ralronex.tributos.domain.simam.TipoArrecadacaoCredito;
import br.com.ralronex.tributos.dto.TipoArrecadacao;
import br.com.ralronex.tributos.dto.diarioarrecadacao.TipoOrigemReceita;
import br.com.ralronex.tributos.dto.simam.ArrecadacaoCreditoConsultaDTO;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.ArrecadacaoCreditoRepository;
import br.com.ralronex.tributos.util.DateUtils;

import com.amazonaws.jmespath.ObjectMapperSingleton;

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

/**
 * Attaches each paid amount to the collection of its key (origin, kind, credit or debt number and
 * month), creating the collection on the first amount of the key, and adds the amount to it.
 */
@Component
@StepScope
@RequiredArgsConstructor
public class ArrecadacaoCreditoBatchProcessor implements ItemProcessor<ArrecadacaoCreditoConsultaDTO, TipoArrecadacaoCredito> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ArrecadacaoCreditoBatchProcessor.class);
    private static final String PREFIXO = "SIM-AM - Arrecadação de Crédito - ";

    /**
     * Maps each key to the id of its ArrecadacaoCredito, covering both those loaded in beforeStep
     * and those created by process.
     */
    private final Map<String, Long> cargaExistente = new ConcurrentHashMap<>();
    /**
     * Holds the number the next new collection receives; getAndIncrement hands it out and advances
     * it.
     */
    private final AtomicLong ultimoNrArrecadacao = new AtomicLong(0L);
    /**
     * Year of dataInicial. It is the exercise of every new number, even when a row's payment date
     * falls in another year.
     */
    private Long nrAnoArrecadacao;

    private final EntityManager entityManager;
    private final SequenceGeneratorRepository sequenceGeneratorRepository;
    private final ArrecadacaoCreditoRepository arrecadacaoCreditoRepository;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        // requireNonNull makes a missing date or entidade fail here with a NullPointerException,
        // before any row is read.
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));
        Long entidade = Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getLong("entidade"));
        LOGGER.info(PREFIXO + "Iniciando geração de dados - data inicial: {}, data final: {}, entidade: {}", dataInicial, dataFinal, entidade);

        nrAnoArrecadacao = (long) dataInicial.getYear();
        arrecadacaoCreditoRepository.getCargaExistente(entidade, dataInicial, dataFinal)
                .forEach(item -> cargaExistente.put(item.buildChave(), item.getIdTceArrTipoCredito()));
        // Seeds the counter with the repository's value for the year, which the first new
        // collection takes unchanged: if it returns 41, new collections get 41, 42 and so on.
        ultimoNrArrecadacao.set(arrecadacaoCreditoRepository.findNextNrArrecadacaoByExercicio(nrAnoArrecadacao));
    }

    @Override
    public TipoArrecadacaoCredito process(ArrecadacaoCreditoConsultaDTO item) {
        // compute runs the creation only for a key not yet in the map and keeps the new id, so
        // later rows with the same key share one record. For a key already present, it returns the
        // stored id and leaves the map unchanged.
        Long finalId = cargaExistente.compute(item.buildChave(), (k, v) -> {
            if (Objects.nonNull(v)) {
                return v;
            }
            Long nextId = sequenceGeneratorRepository.getNextVal("S05IDTCEARRTIPOCREDITO");
            ArrecadacaoCredito arrecadacaoCredito = new ArrecadacaoCredito();
            arrecadacaoCredito.setId(nextId);
            arrecadacaoCredito.setNrArrecadacao(ultimoNrArrecadacao.getAndIncrement());
            arrecadacaoCredito.setNrAnoArrecadacao(nrAnoArrecadacao);
            arrecadacaoCredito.setTipoOrigemReceita(TipoOrigemReceita.fromValue(item.getIdTipoOrigemReceita()));
            arrecadacaoCredito.setTipoArrecadacao(TipoArrecadacao.fromValue(item.getIdTipoArrecadacao()));
            arrecadacaoCredito.setNrCredito(item.getNrCredito());
            arrecadacaoCredito.setNrAnoCredito(item.getNrAnoCredito());
            arrecadacaoCredito.setNrDivida(item.getNrDivida());
            arrecadacaoCredito.setNrAnoDivida(item.getNrAnoDivida());
            arrecadacaoCredito.setNrMes((long) item.getDtArrecadacao().getMonthValue());
            arrecadacaoCredito.setNrAno((long) item.getDtArrecadacao().getYear());
            LOGGER.info(PREFIXO + "Gerando novo registro -> {} ({}/{})", nextId, arrecadacaoCredito.getNrArrecadacao(), nrAnoArrecadacao);
            arrecadacaoCreditoRepository.save(arrecadacaoCredito);
            // The insert is flushed at once, so the row exists in the database before payments in
            // this chunk reference it.
            entityManager.flush();
            return nextId;
        });

        // getReference returns the record managed in the persistence context, so the added amount
        // is written at the next flush. For example, rows of 10 and 5 with one key add 15 in
        // total. The stored valorArrecadacao must be non-null for add to work.
        ArrecadacaoCredito arrecadacaoCredito = entityManager.getReference(ArrecadacaoCredito.class, finalId);
        arrecadacaoCredito.setValorArrecadacao(arrecadacaoCredito.getValorArrecadacao().add(item.getValor()));

        PagamentoDebitoId pagamentoDebitoId = new PagamentoDebitoId();
        pagamentoDebitoId.setIdPagamentoBoleto(item.getIdPagamentoBloqueto());
        pagamentoDebitoId.setDebitoParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, item.getIdDebitoParcelaReceita()));

        ArrecadacaoCreditoPagamentoId id = new ArrecadacaoCreditoPagamentoId();
        id.setArrecadacaoCredito(arrecadacaoCredito);
        id.setPagamentoDebito(entityManager.getReference(PagamentoDebito.class, pagamentoDebitoId));
        // PagamentoDebito is referenced without a select through its composite id of boleto and
        // parcela tributo. The link carries this row's own amount.
        return new ArrecadacaoCreditoPagamento(id, item.getValor());
    }

    @OnProcessError
    public void onProcessError(ArrecadacaoCreditoConsultaDTO item, Exception e) throws Exception {
        LOGGER.error(PREFIXO + "Erro: {}\n{})", e.getMessage(), ObjectMapperSingleton.getObjectMapper().writeValueAsString(item));
        throw e;
    }
}
