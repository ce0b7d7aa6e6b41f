/*
 * REST endpoints under /api/pagamento-lotes for payment batches, where a batch is addressed by the
 * path triple entidade/exercicio/lote. Most handlers pass that triple to one injected service and
 * wrap the result in a 200 response, so the controller holds no state of its own beyond the
 * services. The verification endpoint returns a Callable, so Spring MVC runs the check and the
 * start of the verification task outside the request thread. The settlement endpoint starts a
 * Spring Batch job instead of calling a service. The consistency report is streamed straight to
 * the servlet response as a PDF.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.core.utils.web.ResponseUtils;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.dto.pagamento.AiseImportacaoArquivoRetornoPagamentoResultDTO;
import br.com.ralronex.tributos.dto.pagamento.ImportacaoArquivoRetornoPagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.ImportacaoPixPagoDTO;
import br.com.ralronex.tributos.dto.pagamento.ImportacaoPixPagoResultadoDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteIntegracaoDTO;
import br.com.ralronex.tributos.dto.pagamento.QuantidadeInconsistenciaLoteDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.BaixaAutomaticaDetalheService;
import br.com.ralronex.tributos.service.PagamentoLoteService;
import br.com.ralronex.tributos.service.ProcessaPagamentoLoteService;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.service.batch.BaixaAutomaticaJobStarter;
import br.com.ralronex.tributos.service.exception.UserNotFoundException;
import br.com.ralronex.tributos.service.integracaoboleto.sicoob.IntegracaoPixPagoContext;

import java.io.IOException;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.SortedMap;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.servlet.http.HttpServletResponse;

import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.server.ResponseStatusException;

/**
 * Extends the generic CrudResource keyed by the composite PagamentoLoteId, and searchPagamentos
 * relies on the getService() it inherits from that base class.
 */
@RestController
@RequestMapping("/api/pagamento-lotes")
public class PagamentoLoteResource extends CrudResource<PagamentoLote, PagamentoLoteId> {

    private final ProcessaPagamentoLoteService processaPagamentoLoteService;

    private final PagamentoLoteService pagamentoLoteService;

    private final BaixaAutomaticaDetalheService baixaAutomaticaDetalheService;

    private final BaixaAutomaticaJobStarter baixaAutomaticaJobStarter;

    private final IntegracaoPixPagoContext integracaoPixPagoContext;

    private final TarefaAssincronaService tarefaAssincronaService;

    /**
     * Spring fills this single constructor with the six collaborators, and each handler below uses
     * exactly one of them.
     */
    public PagamentoLoteResource(
        final ProcessaPagamentoLoteService processaPagamentoLoteService,
        final PagamentoLoteService pagamentoLoteService,
        final BaixaAutomaticaDetalheService baixaAutomaticaDetalheService,
        final BaixaAutomaticaJobStarter baixaAutomaticaJobStarter,
        final IntegracaoPixPagoContext integracaoPixPagoContext,
        final TarefaAssincronaService tarefaAssincronaService
    ) {
        this.processaPagamentoLoteService = processaPagamentoLoteService;
        this.pagamentoLoteService = pagamentoLoteService;
        this.baixaAutomaticaDetalheService = baixaAutomaticaDetalheService;
        this.baixaAutomaticaJobStarter = baixaAutomaticaJobStarter;
        this.integracaoPixPagoContext = integracaoPixPagoContext;
        this.tarefaAssincronaService = tarefaAssincronaService;
    }

    @GetMapping("/search")
    public ResponseEntity<Page<PagamentoLoteDTO>> searchPagamentos(@RequestParam Optional<String> search, Pageable page) {
        // A missing search parameter is passed on as null, not as an empty string, so findByRsql
        // decides what an absent filter means. Each entity on the returned page is mapped through
        // PagamentoLoteDTO::of, so paging metadata is kept and only the content type changes.
        return ResponseEntity.ok(getService().findByRsql(search.orElse(null), page).map(PagamentoLoteDTO::of));
    }

    @GetMapping("/baixa-automatica-lote/{entidade}/{exercicio}/{lote}")
    public ResponseEntity<QuantidadeInconsistenciaLoteDTO> countBaixaAutomaticaByLote(@PathVariable Long entidade,
                                                  @PathVariable Long exercicio,
                                                  @PathVariable Long lote) {

        // Returns the inconsistency count of one batch. A path segment that cannot be converted to
        // Long fails in Spring's argument binding before the service is reached.
        return ResponseEntity.ok(baixaAutomaticaDetalheService.countInconsistenciasLote(entidade, exercicio, lote));
    }

    @PutMapping("/reabrir-lote/{entidade}/{exercicio}/{lote}")
    public ResponseEntity<Void> reabrirLote(@PathVariable Long entidade,
                                            @PathVariable Long exercicio,
                                            @PathVariable Long lote) {

        // Any rule about which batches may be reopened lives in the service, and this handler only
        // answers 200 with an empty body once the call returns without throwing.
        pagamentoLoteService.reabrirLote(entidade, exercicio, lote);
        return ResponseEntity.ok().build();
    }

    @PutMapping("/fechar-lote/{entidade}/{exercicio}/{lote}")
    public ResponseEntity<Void> fecharLote(@PathVariable Long entidade,
                                           @PathVariable Long exercicio,
                                           @PathVariable Long lote) {

        // This mirrors reabrirLote, and whether closing an already closed batch is allowed depends
        // only on the service.
        pagamentoLoteService.fecharLote(entidade, exercicio, lote);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/importar-arquivo-retorno")
    public ResponseEntity<AiseImportacaoArquivoRetornoPagamentoResultDTO> importarArquivoRetorno(ImportacaoArquivoRetornoPagamentoDTO arquivoRetorno,
                                                                                        @RequestParam MultipartFile file) throws IOException {
        // The whole uploaded file is loaded into memory with getBytes, and an IOException while
        // reading it propagates out of the handler.
        return ResponseEntity.ok(pagamentoLoteService.importarArquivoRetorno(arquivoRetorno, file.getBytes()));
    }

    /**
     * The mapping has no leading slash, but Spring adds one when combining it with the class-level
     * path, so the URL is
     * /api/pagamento-lotes/arquivo-pagamento-retorno/{entidade}/{exercicio}/{lote}.
     */
    @GetMapping("arquivo-pagamento-retorno/{entidade}/{exercicio}/{lote}")
    public ResponseEntity<PagamentoLoteDTO> findPagamentoLote(@PathVariable Long entidade,
                                                              @PathVariable Long exercicio,
                                                              @PathVariable Long lote) {
        return ResponseEntity.ok(pagamentoLoteService.findPagamentoLoteDTO(entidade, exercicio, lote));
    }

    @PostMapping("/{entidade}/{exercicio}/{lote}/verificar")
    public Callable<Void> verificarLote(
        @PathVariable("entidade") final Long entidade,
        @PathVariable("exercicio") final Long exercicio,
        @PathVariable("lote") final Long lote
    ) {
        // Everything inside the lambda runs only when Spring invokes the Callable, so the
        // duplicate check, the user lookup and the task start all happen after the request thread
        // is released.
        return () -> {
            // The lookup below matches a running task by the string form of this composite id
            // stored under the key ID_PAGAMENTO_LOTE, so the match depends on
            // PagamentoLoteId.toString().
            PagamentoLoteId pagamentoLoteId = PagamentoLoteId.of(entidade, exercicio, lote);
            Boolean tarefaEmExecucao = tarefaAssincronaService.existsProcessoEmExecucao(
                TipoTarefaAssincrona.VERIFICACAO_PAGAMENTO_LOTE,
                "ID_PAGAMENTO_LOTE",
                pagamentoLoteId.toString()
            );

            // Boolean.TRUE.equals treats a null result as "not running", so a null from the
            // service lets the verification go ahead rather than throwing a NullPointerException
            // on unboxing.
            if (Boolean.TRUE.equals(tarefaEmExecucao)) {
                throw new EloValidationException("Já existe uma tarefa em execução para o Lote Pagamento informado!");
            }
            // The user check comes after the duplicate-task check, so when a task is already
            // running the caller gets the validation error even if no user is logged in.
            final UUID userId = SecurityUtils.getUserId();
            if(Objects.isNull(userId)) {
                throw new UserNotFoundException("Usuário Logado não encontrato.");
            }
            // The user id is passed as its string form. Returning null satisfies Callable<Void>
            // and leaves the response body empty.
            processaPagamentoLoteService.verificarLoteTarefa(pagamentoLoteId, userId.toString());
            return null;
        };
    }

    @PostMapping("/por-data")
    public ResponseEntity<SortedMap<LocalDate, List<PagamentoLoteIntegracaoDTO>>> findPagamentoLotePorDia(@RequestBody List<LocalDate> diasSelecionados){
        return ResponseEntity.ok(pagamentoLoteService.findPagamentoLotePorDia(diasSelecionados));
    }

    @DeleteMapping("/{entidade}/{exercicio}/{lote}")
    public ResponseEntity<Void> removerLote(@PathVariable("entidade") final Long entidade,
                                            @PathVariable("exercicio") final Long exercicio,
                                            @PathVariable("lote") final Long lote) {

        // Deletion is delegated entirely, and the response is an empty 200 once the service
        // returns.
        pagamentoLoteService.removerLote(entidade, exercicio, lote);

        return ResponseEntity.ok().build();
    }

    @PostMapping("/{entidade}/{exercicio}/{lote}/baixar")
    public ResponseEntity<Void> baixarLote(@PathVariable("entidade") final Long entidade,
                                           @PathVariable("exercicio") final Long exercicio,
                                           @PathVariable("lote") final Long lote) throws JobParametersInvalidException, JobExecutionAlreadyRunningException, JobRestartException, JobInstanceAlreadyCompleteException {
        // Spring Batch exceptions from startJob propagate to the caller unchanged, for example
        // when an execution with the same parameters is already running or that job instance has
        // already completed.
        baixaAutomaticaJobStarter.startJob(entidade, exercicio, lote);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/importar-pix")
    public ResponseEntity<ImportacaoPixPagoResultadoDTO> importarPagamentosPix(@RequestBody ImportacaoPixPagoDTO dto){
        // PIX payment import goes through IntegracaoPixPagoContext rather than
        // PagamentoLoteService, and its result DTO is returned as is.
        return ResponseEntity.ok(integracaoPixPagoContext.importar(dto));
    }

    @PostMapping("/{entidade}/{exercicio}/{lote}/imprimir-consistencia-baixa")
    public void imprimirConsistenciaArquivoBaixa(@PathVariable("entidade") final Long entidade,
                                           @PathVariable("exercicio") final Long exercicio,
                                           @PathVariable("lote") final Long lote,
                                           final HttpServletResponse response) throws IOException {

        // The handler returns void and writes to HttpServletResponse itself, so the PDF bytes skip
        // Spring's message converters.
        final byte[] pdf = pagamentoLoteService.imprimirConsistenciaArquivoBaixa(entidade, exercicio, lote);

        // A null report means nothing could be generated. The 400 is thrown before anything is
        // written, so no partial PDF reaches the client.
        if (Objects.isNull(pdf)) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "Não foi possível gerar o arquivo de consistência de baixa!");
        }
        // The bytes are sent with the fixed file name consistenciabaixa.pdf, whatever batch was
        // requested.
        ResponseUtils.writePdfToResponse(response, pdf, "consistenciabaixa.pdf");
    }

}
