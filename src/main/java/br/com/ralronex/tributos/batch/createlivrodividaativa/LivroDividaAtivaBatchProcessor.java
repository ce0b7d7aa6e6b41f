/*
 * Turns one debit id per item into active-debt book records. The processor reads the job-wide
 * settings that LivroDividaAtivaJobListener put in the job execution context: the book, the
 * filter, the per-installment flag, englobaDebitos, the default payment form and the inscription
 * date. For each debit it queries that debit's installment taxes, computes surcharges on them and
 * fetches the book's current sequencers. It then has the batch service build records in
 * per-installment or per-debit mode. The records are saved here, and the returned map of record to
 * installments goes on to the step's writer.
 */
package br.com.ralronex.tributos.batch.createlivrodividaativa;

import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.Livro;
import br.com.ralronex.tributos.domain.LivroRegistro;
import br.com.ralronex.tributos.dto.dividaativa.FiltroGeraLivroDTO;
import br.com.ralronex.tributos.dto.dividaativa.GeraLivroDebitoParcelaTributoDTO;
import br.com.ralronex.tributos.dto.dividaativa.LivroExistenteSequenciadoresDTO;
import br.com.ralronex.tributos.repository.GeraLivroRepository;
import br.com.ralronex.tributos.repository.LivroRegistroRepository;
import br.com.ralronex.tributos.service.GeraLivroDividaAtivaBatchService;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class LivroDividaAtivaBatchProcessor implements
        ItemProcessor<Long, Map<LivroRegistro, List<GeraLivroDebitoParcelaTributoDTO>>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(LivroDividaAtivaBatchProcessor.class);

    /**
     * Set by beforeStep, which Spring Batch calls before any item, and then used by every process
     * call for the read count and job context.
     */
    private StepExecution stepExecution;

    private final GeraLivroDividaAtivaBatchService geraLivroDividaAtivaBatchService;
    private final GeraLivroRepository geraLivroRepository;
    private final LivroRegistroRepository livroRegistroRepository;

    public LivroDividaAtivaBatchProcessor(GeraLivroDividaAtivaBatchService geraLivroDividaAtivaBatchService,
                                          GeraLivroRepository geraLivroRepository,
                                          LivroRegistroRepository livroRegistroRepository) {

        this.geraLivroDividaAtivaBatchService = geraLivroDividaAtivaBatchService;
        this.geraLivroRepository = geraLivroRepository;
        this.livroRegistroRepository = livroRegistroRepository;
    }

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    @Override
    public Map<LivroRegistro, List<GeraLivroDebitoParcelaTributoDTO>> process(Long idDebito) {

        LOGGER.info("Read Count: {}. idDebito: {}. Job ID {}.", stepExecution.getReadCount(), idDebito,
                stepExecution.getJobExecution().getId());

        ExecutionContext executionContext = stepExecution.getJobExecution().getExecutionContext();

        // These casts require the listener's beforeJob to have run; if the job is started without
        // it, the values are null and livro.getId() throws.
        Livro livro = (Livro) executionContext.get("livro");
        LOGGER.info("Livro {}", livro.getId().getLivro());
        FiltroGeraLivroDTO filtro = (FiltroGeraLivroDTO) executionContext.get("filtro");
        Boolean inscricaoPorParcela = (Boolean) executionContext.get("inscricaoPorParcela");
        Boolean englobaDebitos = (Boolean) executionContext.get("englobaDebitos");
        FormaPagamento formaPagamentoPadrao = (FormaPagamento) executionContext.get("formaPagamentoPadrao");
        LocalDate dataInscricao = (LocalDate) executionContext.get("dataInscricao");

        // Narrows the filter's SQL fragment to this debit; for idDebito 7 it yields " and
        // (td.iddebito = 7) " followed by whatever filtro.getFiltro returns for the chosen mode.
        String filtroComIDDebito = String.format(" and (td.iddebito = %d) %s", idDebito, filtro.getFiltro(inscricaoPorParcela));
        List<GeraLivroDebitoParcelaTributoDTO> parcelaTributos = geraLivroRepository.getParcelaTributos(filtroComIDDebito);

        // Surcharges are applied to the fetched list before records are built, because the record
        // builders below receive that same list.
        geraLivroDividaAtivaBatchService.calculaAcrescimo(parcelaTributos, englobaDebitos, dataInscricao, formaPagamentoPadrao);

        // Queried for every item rather than cached in the context, so each debit starts from the
        // book's sequencers as stored at that moment.
        LivroExistenteSequenciadoresDTO sequenciadores = geraLivroRepository
                .getLastLivroExistenteSequenciadores(livro.getId());

        // Empty here; the service call below fills it as an output parameter.
        Map<LivroRegistro, List<GeraLivroDebitoParcelaTributoDTO>> parcelasToUpdate = new HashMap<>();

        // inscricaoPorParcela is unboxed here; only the per-debit branch also receives the default
        // payment form and englobaDebitos.
        List<LivroRegistro> livroRegistros = inscricaoPorParcela
                ? geraLivroDividaAtivaBatchService.getRegistrosByInscricaoPorParcela(livro, parcelaTributos, parcelasToUpdate, sequenciadores, dataInscricao)
                : geraLivroDividaAtivaBatchService.getRegistrosByInscricaoPorDebito(livro, parcelaTributos, parcelasToUpdate, sequenciadores, formaPagamentoPadrao, englobaDebitos, dataInscricao);

        // The records are persisted in the processor; the returned map carries only the
        // installments tied to each record.
        livroRegistroRepository.saveAll(livroRegistros);

        LOGGER.info("Read Count: {}. {} registros adicionados no livro {}.", stepExecution.getReadCount(), livroRegistros.size(),
                livro.getId().getLivro());

        return parcelasToUpdate;
    }
}
