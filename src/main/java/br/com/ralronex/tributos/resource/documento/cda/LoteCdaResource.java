/*
 * Exposes REST endpoints for CDA lots on top of the inherited CRUD operations, and hands each
 * request to the matching service. Creating or redoing a simulation first stores a lot through
 * LoteCdaService, then starts a Spring Batch job with that lot's id and the generation DTO. A redo
 * rebuilds the DTO from the JSON kept in an earlier job execution's parameters. Printing is
 * returned as a Callable, so Spring MVC runs it off the request thread, and it refuses to start
 * while a print of the same lot is still running.
 */
package br.com.ralronex.tributos.resource.documento.cda;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.documento.cda.LoteCda;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItem;
import br.com.ralronex.tributos.domain.documento.cda.ValidacaoDadosContribuintesDTO;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.dto.documento.cda.GeracaoLoteCdaDTO;
import br.com.ralronex.tributos.dto.documento.cda.LoteCdaResumoDTO;
import br.com.ralronex.tributos.service.BatchService;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.service.batch.cda.SimulacaoLoteCdaJobStarter;
import br.com.ralronex.tributos.service.documento.cda.GeraLoteCertidaoDividaAtivaService;
import br.com.ralronex.tributos.service.documento.cda.LoteCdaItemPessoaService;
import br.com.ralronex.tributos.service.documento.cda.LoteCdaService;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.Callable;

import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/lotes-cda")
@AllArgsConstructor
public class LoteCdaResource extends CrudResource<LoteCda, Long> {

    private final LoteCdaService loteCdaService;
    private final GeraLoteCertidaoDividaAtivaService geraLoteCertidaoDividaAtivaService;
    private final LoteCdaItemPessoaService loteCdaItemPessoaService;
    private final TarefaAssincronaService tarefaAssincronaService;
    private final SimulacaoLoteCdaJobStarter simulacaoLoteCdaJobStarter;
    private final BatchService batchService;
    private final ObjectMapper objectMapper;

    @PostMapping("/gerar-simulacao")
    public ResponseEntity<Void> gerarSimulacao(@RequestBody @Valid GeracaoLoteCdaDTO geracaoDTO)
        throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException, JsonProcessingException {
        // The lot is saved first so that its id exists before the job starts, because startJob
        // receives that id along with the full request DTO.
        Long idLote = loteCdaService.gerarLoteSimulacao(geracaoDTO.filterWithValues()).getId();
        simulacaoLoteCdaJobStarter.startJob(idLote, geracaoDTO);
        return ResponseEntity.status(HttpStatus.CREATED).build();
    }

    @PostMapping("/refazer-simulacao/{jobExecutionId}")
    public ResponseEntity<Void> refazerSimulacao(@PathVariable Long jobExecutionId)
        throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException, JsonProcessingException {

        JobParameters jobParameters = batchService.getJobParametersById(jobExecutionId);
        // The earlier execution must have stored the DTO as JSON under "geracaoLoteCdaDto";
        // malformed JSON raises JsonProcessingException, which this method declares. A new lot is
        // created from the rebuilt DTO, so the lot of the earlier execution is not reused.
        GeracaoLoteCdaDTO geracaoDTO = objectMapper.readValue(jobParameters.getString("geracaoLoteCdaDto"), GeracaoLoteCdaDTO.class);
        Long idLote = loteCdaService.gerarLoteSimulacao(geracaoDTO.filterWithValues()).getId();
        simulacaoLoteCdaJobStarter.startJob(idLote, geracaoDTO);
        return ResponseEntity.status(HttpStatus.CREATED).build();
    }

    @PostMapping("/{id}/gerar-certidoes")
    public ResponseEntity<LoteCdaResumoDTO> gerarCertidoes(@PathVariable Long id) {
        return ResponseEntity.ok(geraLoteCertidaoDividaAtivaService.gerarCertidoes(id));
    }

    @GetMapping("/{id}/resumo")
    public ResponseEntity<LoteCdaResumoDTO> getResumo(@PathVariable Long id) {
        return ResponseEntity.ok(loteCdaService.getResumo(id));
    }

    /**
     * When search is omitted it arrives as an empty string, so the service never gets null for
     * this argument.
     */
    @GetMapping("/{id}/itens")
    public ResponseEntity<Page<LoteCdaItem>> searchItens(@PathVariable Long id, @RequestParam(required = false, defaultValue = "") String search,
        Pageable pageable) {
        return ResponseEntity.ok(loteCdaService.searchItens(id, search, pageable));
    }

    @PostMapping("/{idLote}/revalidar-dados-contribuintes")
    public ResponseEntity<ValidacaoDadosContribuintesDTO> revalidarDadosContribuintes(@PathVariable Long idLote) {
        return ResponseEntity.ok(loteCdaItemPessoaService.revalidarDadosContribuintes(idLote));
    }

    @GetMapping("/{id}/imprimirCdaLote")
    public Callable<Void> printLoteCda(@PathVariable Long id, @RequestParam(required = false, defaultValue = "") String search,
        @RequestParam("totalCdas") Integer totalCdas, Sort sort) {
        return () -> {
            // The check is keyed by task type, the parameter name "ID_LOTE_CDA" and the lot id as
            // text. Prints of different lots can run together, but a second print of the same lot
            // while one is running fails with EloValidationException.
            Boolean tarefaEmExcucao = tarefaAssincronaService.existsProcessoEmExecucao(TipoTarefaAssincrona.IMPRESSAO_CDA_LOTE, "ID_LOTE_CDA", id.toString());
            if (Boolean.TRUE.equals(tarefaEmExcucao)) {
                throw new EloValidationException("Já existe uma tarefa com este parâmetro informado em execução.");
            }
            // The Callable returns null because its type is Void, so the response carries no body
            // and the printed result is not returned by this request.
            loteCdaService.printCDALoteAgrupado(id, search, sort, totalCdas);
            return null;
        };
    }

    /**
     * The path value is a file identifier held as a String, not a lot id, and the URL the service
     * resolves is sent back as a plain string body.
     */
    @GetMapping("/{idArquivo}/download")
    public ResponseEntity<String> downloadLoteCDAAgrupado(@PathVariable String idArquivo) {
        return ResponseEntity.ok(loteCdaService.getUrlArquivoLoteCDA(idArquivo));
    }

}
