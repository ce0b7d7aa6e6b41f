/*
 * Groups the rows of each chunk into debt-registration inscriptions and persists them. Each row
 * becomes a debit link that points at two debit parcels. Job parameters read in beforeStep pick
 * one of two modes: balance implantation, with the year taken from exercicio, or a date range,
 * with the year taken from the start date. A step-scoped counter hands out consecutive debt
 * numbers to new inscriptions. Each write call builds a map from grouping key to inscription,
 * reuses or creates an inscription per row, then saves every inscription in the map and flushes.
 */
package br.com.ralronex.tributos.batch.simam.inscricaodividaativa;

import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.simam.DebitoInscricaoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DebitoInscricaoDividaAtivaId;
import br.com.ralronex.tributos.domain.simam.InscricaoCreditoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.LancamentoCreditoTributo;
import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;
import br.com.ralronex.tributos.dto.TipoNaturezaCredito;
import br.com.ralronex.tributos.dto.TipoOperacaoCredito;
import br.com.ralronex.tributos.dto.simam.InscricaoCreditoDividaAtivaConsultaDTO;
import br.com.ralronex.tributos.repository.simam.InscricaoCreditoDividaAtivaRepository;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class InscricaoDividaAtivaBatchWriter implements ItemWriter<InscricaoCreditoDividaAtivaConsultaDTO> {
    private static final Logger LOGGER = LoggerFactory.getLogger(InscricaoDividaAtivaBatchWriter.class);

    /**
     * Kept so afterWrite can read the running read count and the job id.
     */
    private StepExecution stepExecution;

    private final EntityManager entityManager;
    private final InscricaoCreditoDividaAtivaRepository inscricaoCreditoDividaAtivaRepository;
    private Long nrAnoDivida;
    private LocalDate dataInicial;
    private LocalDate dataFinal;
    private boolean isImplantacaoSaldo;
    /**
     * Next debt number to hand out. It is seeded in beforeStep and advanced once per new
     * inscription, so numbers keep rising across all chunks of the step instead of restarting per
     * chunk.
     */
    private AtomicLong ultimoNrDivida = new AtomicLong(0);

    public InscricaoDividaAtivaBatchWriter(EntityManager entityManager, InscricaoCreditoDividaAtivaRepository inscricaoCreditoDividaAtivaRepository) {
        this.entityManager = entityManager;
        this.inscricaoCreditoDividaAtivaRepository = inscricaoCreditoDividaAtivaRepository;
    }


    @BeforeStep
    void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
        // Only the exact string "true" selects balance-implantation mode. A missing parameter
        // defaults to "false", and any other value falls to the date-range branch, which then
        // needs both dates.
        isImplantacaoSaldo = "true".equals(stepExecution.getJobExecution().getJobParameters().getString("implantacaoSaldo","false"));
        if (isImplantacaoSaldo) {
            this.nrAnoDivida = stepExecution.getJobExecution().getJobParameters().getLong("exercicio");
        } else {
            // Both dates are required here. An absent one throws NullPointerException before any
            // item is written.
            this.dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
            this.dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));
            // The debt year is the start date's year only, so a range crossing a year end still
            // numbers every new inscription under the start year.
            this.nrAnoDivida = (long) dataInicial.getYear();
        }
        // The repository supplies the first free number for the year, and getAndIncrement hands it
        // out unchanged: a value of 57 gives the first new inscription 57 and the second 58.
        ultimoNrDivida.set(inscricaoCreditoDividaAtivaRepository.findNextNrDividaByExercicio(nrAnoDivida));
    }

    @AfterWrite
    public void afterWrite(List<? extends LancamentoCreditoTributo> items) {
        // The logged count is the step's read count plus the size of the chunk just written.
        LOGGER.info("SIM-AM - Inscrição Dívida Ativa - Registros salvos até o momento: {}. Job Id {}.",
                stepExecution.getReadCount() + items.size(),
                stepExecution.getJobExecution().getId());
    }

    @Override
    public void write(List<? extends InscricaoCreditoDividaAtivaConsultaDTO> items) {
        // Maps grouping key to inscription. The map is rebuilt for every chunk and, in date-range
        // mode, is first filled with the existing inscriptions for the date range.
        Map<String, InscricaoCreditoDividaAtiva> cargaExistente = new HashMap<>();

        if (!isImplantacaoSaldo) {
            // In date-range mode the existing inscriptions for the whole range are reloaded on
            // every chunk. Rows whose key matches a stored inscription attach to it instead of
            // taking a new number.
            inscricaoCreditoDividaAtivaRepository.getCargaExistente(dataInicial,dataFinal)
                    .forEach(itemCargaExistente -> cargaExistente.put(itemCargaExistente.buildChaveAgrupamento(), itemCargaExistente.getInscricao()));
        }

        items.forEach(item -> {
            InscricaoCreditoDividaAtiva inscricaoCreditoDividaAtiva = getOrCreateInscricaoDividaAtiva(cargaExistente, item);

            DebitoInscricaoDividaAtiva debitoInscricaoDividaAtiva = new DebitoInscricaoDividaAtiva();
            // Each row gets a fresh id object, is tied to its inscription, and is valued with the
            // row's corrected amount.
            debitoInscricaoDividaAtiva.setId(new DebitoInscricaoDividaAtivaId());
            debitoInscricaoDividaAtiva.setInscricaoCredito(inscricaoCreditoDividaAtiva);
            debitoInscricaoDividaAtiva.setDebitoOrigem(
                    entityManager.getReference(DebitoParcelaTributo.class, item.getIdDebitoParcelaTributoOrigem())
            );
            debitoInscricaoDividaAtiva.setDebitoDestino(
                    entityManager.getReference(DebitoParcelaTributo.class, item.getIdDebitoParcelaTributoDestino())
            );
            debitoInscricaoDividaAtiva.setValor(item.getValorCorrigido());

            // Rows sharing a grouping key within the chunk add their debits to the same
            // inscription.
            inscricaoCreditoDividaAtiva.addDebito(debitoInscricaoDividaAtiva);
        });

        // Saves every map value, including preloaded inscriptions that got no debit in this chunk.
        // The flush sends the SQL inside the chunk transaction, so database errors are raised from
        // write itself.
        inscricaoCreditoDividaAtivaRepository.saveAll(cargaExistente.values());
        entityManager.flush();

    }

    // Reuses the inscription for the grouping key or creates a new one with the next debt number
    private InscricaoCreditoDividaAtiva getOrCreateInscricaoDividaAtiva(
            Map<String, InscricaoCreditoDividaAtiva> cargaExistente, InscricaoCreditoDividaAtivaConsultaDTO item) {
        // compute stores the returned value under the key, so a new inscription is seen by later
        // rows of the chunk and is included in saveAll. A debt number is consumed only when the
        // key is absent.
        return cargaExistente.compute(item.buildChaveAgrupamento(), (chave, inscricaoJaExistente) -> {
            if (Objects.nonNull(inscricaoJaExistente)) {
                return inscricaoJaExistente;
            }

            InscricaoCreditoDividaAtiva newValue = new InscricaoCreditoDividaAtiva();
            newValue.setTipoNaturezaCredito(TipoNaturezaCredito.fromValue(item.getIdTipoNaturezaCredito()));
            // A null credit type id throws NullPointerException on intValue.
            newValue.setTipoCredito(ClassificacaoTipoTributo.fromValue(item.getIdTipoCredito().intValue()));
            newValue.setTipoOperacaoCredito(TipoOperacaoCredito.fromValue(item.getIdTipoOperacaoCredito()));
            newValue.setDataInscricao(item.getDtInscricao());
            newValue.setNrAnoDivida(nrAnoDivida);
            newValue.setNrDivida(ultimoNrDivida.getAndIncrement());
            newValue.setNrCredito(item.getNrCredito());
            newValue.setNrAnoCredito(item.getNrAnoCredito());
            newValue.setNrAnoBase(item.getNrAnoBase());
            newValue.setCdControleLeiAto(item.getCdControleLeiAto());
            // The inscription year comes from the row's inscription date, independent of the debt
            // year set above.
            newValue.setNrAnoInscricao((long) item.getDtInscricao().getYear());

            LOGGER.info("SIM-AM - Inscrição Dívida Ativa - gerando novo registro -> ({}/{})", newValue.getNrDivida(), newValue.getNrAnoDivida());

            return newValue;
        });
    }
}
