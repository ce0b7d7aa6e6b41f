/*
 * Maps each consulta row to a link entity joining a reversal header to either a taxpayer credit
 * item or a payment. Headers are keyed by collection number, collection year and reversal date.
 * beforeStep loads the existing headers for the entidade and date range, and fetches the starting
 * reversal number for the year of dataInicial. In process, the first row for a key creates, saves
 * and flushes a new header; later rows with that key reuse its id. The returned link refers to the
 * header only by an EntityManager reference.
 */
package br.com.ralronex.tributos.batch.simam.estornoarrecadacaocredito;

import br.com.ralronex.tributos.batch.simam.arrecadacaocredito.ArrecadacaoCreditoBatchProcessor;
import br.com.ralronex.tributos.domain.CreditoContribuinteItem;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.PagamentoDebitoId;
import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCredito;
import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCreditoCreditoContribuinte;
import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCreditoCreditoContribuinteId;
import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCreditoPagamento;
import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCreditoPagamentoId;
import br.com.ralronex.tributos.domain.simam.EstornoTipoArrecadacaoCredito;
import br.com.ralronex.tributos.dto.simam.EstornoArrecadacaoCreditoConsultaDTO;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.EstornoArrecadacaoCreditoRepository;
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

@Component
@StepScope
@RequiredArgsConstructor
public class EstornoArrecadacaoCreditoBatchProcessor implements ItemProcessor<EstornoArrecadacaoCreditoConsultaDTO, EstornoTipoArrecadacaoCredito> {
    private static final Logger LOGGER = LoggerFactory.getLogger(ArrecadacaoCreditoBatchProcessor.class);
    private static final String PREFIXO = "SIM-AM - Estorno Arrecadação de Crédito - ";

    /**
     * Maps a key to a header id for the whole step. This bean is step-scoped, so entries persist
     * across chunks.
     */
    private final Map<String, Long> cargaExistente = new ConcurrentHashMap<>();
    /**
     * Next reversal number to hand out. getAndIncrement returns the current value, then advances
     * it. If the repository gives 15, the first new header gets 15 and the second gets 16.
     */
    private final AtomicLong ultimoNrEstorno = new AtomicLong(0L);
    /**
     * Every header created in this step gets the year of dataInicial, even when its reversal date
     * falls in another year.
     */
    private Long nrAnoEstorno;
    private StepExecution stepExecution;

    private final EntityManager entityManager;
    private final SequenceGeneratorRepository sequenceGeneratorRepository;
    private final EstornoArrecadacaoCreditoRepository estornoArrecadacaoCreditoRepository;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
        LOGGER.info(PREFIXO + "Iniciando geração de dados");
        LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));
        Long entidade = Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("entidade"));
        LOGGER.info(PREFIXO + "Iniciando geração de dados - data inicial: {}, data final: {}, entidade: {} ", dataInicial, dataFinal, entidade);

        nrAnoEstorno = (long) dataInicial.getYear();
        // Only headers created by process consume numbers from this starting value. Headers
        // preloaded below do not.
        ultimoNrEstorno.set(estornoArrecadacaoCreditoRepository.findNextNrEstornoByExercicio(nrAnoEstorno));

        LOGGER.info(PREFIXO + "load da carga existente");
        // Preloading lets a rerun over the same range reuse the headers it finds instead of
        // creating new ones. This works only when getChave produces the same format as the key
        // built in process.
        estornoArrecadacaoCreditoRepository.getCargaExistente(entidade, dataInicial, dataFinal)
                .forEach(item -> cargaExistente.put(item.getChave(), item.getIdTceArrTipoCreditoEst()));
    }

    @Override
    public EstornoTipoArrecadacaoCredito process(EstornoArrecadacaoCreditoConsultaDTO item) {
        // Key format is number-year-date. For example, collection 42 of year Y with a given
        // reversal date becomes "42-Y-" followed by the date in ISO text.
        String chave = String.format("%d-%d-%s", item.getNrArrecadacao(), item.getNrAnoArrecadacao(), item.getDtEstorno().toString());
        // ConcurrentHashMap.compute runs the function atomically for the key, so the header's save
        // and flush happen inside it. When a value exists, the function returns it unchanged. It
        // never returns null, so afterwards the key is always mapped.
        final Long finalId = cargaExistente.compute(chave, (k, v) -> {
            if (Objects.nonNull(v)) {
                return v;
            }

            // The header id is drawn from the database sequence before the entity is saved.
            Long nextId = sequenceGeneratorRepository.getNextVal("S05IDTCEARRTIPOCREDITO");
            EstornoArrecadacaoCredito estornoarrecadacaoCredito = new EstornoArrecadacaoCredito();

            estornoarrecadacaoCredito.setId(nextId);
            estornoarrecadacaoCredito.setNrAnoEstorno(nrAnoEstorno);
            estornoarrecadacaoCredito.setNrEstorno(ultimoNrEstorno.getAndIncrement());
            estornoarrecadacaoCredito.setNrArrecadacao(item.getNrArrecadacao());
            estornoarrecadacaoCredito.setNrAnoArrecadacao(item.getNrAnoArrecadacao());
            estornoarrecadacaoCredito.setVlEstorno(item.getVlEstorno());
            estornoarrecadacaoCredito.setDtEstorno(item.getDtEstorno());
            // nrAno and nrMes come from the reversal date itself, unlike nrAnoEstorno.
            estornoarrecadacaoCredito.setNrAno((long) item.getDtEstorno().getYear());
            estornoarrecadacaoCredito.setNrMes((long) item.getDtEstorno().getMonthValue());

            LOGGER.info(PREFIXO + "Gerando novo registro -> {} ({}/{})", nextId, estornoarrecadacaoCredito.getNrArrecadacao(),
                    estornoarrecadacaoCredito.getNrAnoArrecadacao());

            estornoArrecadacaoCreditoRepository.save(estornoarrecadacaoCredito);
            // The flush makes the header insert run now. Link rows created later refer to it only
            // by id reference.
            entityManager.flush();

            return nextId;
        });

        // A positive credit item id selects the taxpayer-credit link. Zero or a negative id falls
        // through to the payment link.
        if (item.getIdCreditoContribuinteItem() > 0L) {
            EstornoArrecadacaoCreditoCreditoContribuinteId id = new EstornoArrecadacaoCreditoCreditoContribuinteId();
            // getReference supplies a proxy carrying only the id, without loading the header.
            id.setEstornoArrecadacaoCredito(entityManager.getReference(EstornoArrecadacaoCredito.class, finalId));
            id.setCreditoContribuinteItem(entityManager.getReference(CreditoContribuinteItem.class, item.getIdCreditoContribuinteItem()));
            id.setParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, item.getIdDebitoParcelaReceita()));

            return new EstornoArrecadacaoCreditoCreditoContribuinte(id, item.getVlEstorno());
        } else {
            EstornoArrecadacaoCreditoPagamentoId id = new EstornoArrecadacaoCreditoPagamentoId();
            id.setEstornoArrecadacaoCredito(entityManager.getReference(EstornoArrecadacaoCredito.class, finalId));

            // The payment's composite key is built from the boleto payment id and a reference to
            // the parcel.
            PagamentoDebitoId pagamentoDebitoId = new PagamentoDebitoId();
            pagamentoDebitoId.setIdPagamentoBoleto(item.getIdPagamentoBloqueto());
            pagamentoDebitoId.setDebitoParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, item.getIdDebitoParcelaReceita()));
            id.setPagamentoDebito(entityManager.getReference(PagamentoDebito.class, pagamentoDebitoId));

            return new EstornoArrecadacaoCreditoPagamento(id, item.getVlEstorno());
        }
    }

    @OnProcessError
    public void onProcessError(EstornoArrecadacaoCreditoConsultaDTO item, Exception e) throws Exception {
        // Logs the error with the failing item as JSON, then rethrows the original exception so
        // the step's error handling still receives it. If the JSON conversion throws, that
        // exception is raised instead.
        LOGGER.error(PREFIXO + "Erro: {}\n{})", e.getMessage(), ObjectMapperSingleton.getObjectMapper().writeValueAsString(item));
        throw e;
    }

}
