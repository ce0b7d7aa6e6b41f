/*
 * Manages communication batches (Comunicado): paged RSQL search, existence and cancellation
 * checks, cancellation, and asynchronous generation of one merged PDF for a batch's entries.
 * printLoteComunicado registers an async task, notifies the user and loads the filtered entries.
 * groupArquivosLoteComunicado then prints each entry to PDF bytes, merges them with PDFBox in list
 * order and uploads the result through the file client. It then stamps the resulting file id on
 * the communication and marks the entries as printed. getUrlArquivoLoteComunicado later turns that
 * stored file id into a signed download URL, and both upload and download pick their file client
 * per call from the tenant's storage flag.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.Comunicado;
import br.com.ralronex.tributos.domain.ComunicadoCadastro;
import br.com.ralronex.tributos.domain.ComunicadoId;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.dto.ComunicadoDTO;
import br.com.ralronex.tributos.dto.SituacaoComunicado;
import br.com.ralronex.tributos.dto.SituacaoComunicadoCadastro;
import br.com.ralronex.tributos.repository.ComunicadoCadastroRepository;
import br.com.ralronex.tributos.repository.ComunicadoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.utils.TenantUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.tomcat.util.http.fileupload.ByteArrayOutputStream;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.server.ResponseStatusException;

@Slf4j
@Service
@RequiredArgsConstructor
public class ComunicadoService extends CrudService<Comunicado, ComunicadoId> {
    private final ComunicadoRepository comunicadoRepository;
    private final ComunicadoCadastroRepository comunicadoCadastroRepository;
    private final ComunicadoCadastroService comunicadoCadastroService;
    private final TarefaAssincronaService tarefaAssincronaService;
    private final NotificacaoClient notificacaoClient;
    /**
     * Two clients of the same type; resolveArquivoClient chooses between them on every call from
     * the current tenant's storage setting.
     */
    private final ArquivoClient arquivoClientNovo;
    private final ArquivoClient arquivoClient;
    /**
     * Applies the RSQL filter through the inherited findByRsql and maps each entity of the page to
     * a DTO, keeping the page metadata.
     */
    public Page<ComunicadoDTO> search(String search, Pageable pageable) {
        return findByRsql(search, pageable).map(ComunicadoDTO::from);
    }

    /**
     * Only checks that the communication exists and is not cancelled; it throws
     * EloValidationException on either failure and otherwise returns without side effects.
     */
    public void validateEnderecosGlobais(Long entidade, Long exercicio, Long idComunicado) throws Exception {
        ComunicadoId comunicadoId = ComunicadoId.of(entidade, exercicio, idComunicado);
        Comunicado comunicado = comunicadoRepository.findOne(comunicadoId);
        if (Objects.isNull(comunicado)) {
            throw new EloValidationException(
                    String.format("Não foi possível encontrar o comunicado com identificador: Entidade %d, Exercicio %d e idComunicado %d", entidade, exercicio, idComunicado));
        }

        if (SituacaoComunicado.CANCELADO.equals(comunicado.getSituacao())) {
            throw new EloValidationException("Este comunicado já foi cancelado");
        }
    }

    /**
     * Cancels a communication and its entries with bulk updates, after the same existence and
     * not-already-cancelled checks as validateEnderecosGlobais, so a second call on the same id
     * fails instead of running the updates again.
     */
    public Comunicado cancelComunicado(Long entidade, Long exercicio, Long idComunicado) {
        ComunicadoId comunicadoId = ComunicadoId.of(entidade, exercicio, idComunicado);
        Comunicado comunicado = comunicadoRepository.findOne(comunicadoId);
        if (Objects.isNull(comunicado)) {
            throw new EloValidationException(
                    String.format("Não foi possível encontrar o comunicado com identificador: Entidade %d, Exercicio %d e idComunicado %d", entidade, exercicio, idComunicado));
        }

        if (SituacaoComunicado.CANCELADO.equals(comunicado.getSituacao())) {
            throw new EloValidationException("Este comunicado já foi cancelado");
        }
        // Entries are updated with both the enum and its description text, so the stored
        // description stays in step with the situation.
        comunicadoCadastroRepository.updateComunicadoCadastrosSituacao(entidade, exercicio, idComunicado, SituacaoComunicadoCadastro.CANCELADO, SituacaoComunicadoCadastro.CANCELADO.getDescricao());
        comunicadoRepository.updateComunicadoSituacaoCancelado(entidade, exercicio, idComunicado);
        // Sets the situation on the loaded instance so the returned object reflects the
        // cancellation without a reload.
        comunicado.setSituacao(SituacaoComunicado.CANCELADO);
        return comunicado;
    }

    /**
     * Runs on Spring's async executor, so the caller returns at once and progress is reported only
     * through the task record and notifications. Entries come from the same RSQL filter and sort
     * used for listing, and that sort fixes the page order of the merged PDF.
     */
    @Async
    @Transactional
    public void printLoteComunicado(Long entidade, Long exercicio, Long idComunicado, String search, Sort sort) {
        ComunicadoId comunicadoId = ComunicadoId.of(entidade, exercicio, idComunicado);
        TarefaAssincronaExecucao execucao = tarefaAssincronaService.createTarefaAssincronaImpressaoLoteComunicado(comunicadoId.toString());
        Long tarefa = execucao.getTarefaAssincrona().getId();
        // The user id is read here and passed down so the final success or error notification goes
        // to the same user as the start notification.
        String userId = SecurityUtils.getUserId().toString();
        sendNotificacao(String.format("Iniciada a geração do PDF do Lote de Comunicado da tarefa %s", tarefa), tarefa, userId);
        List<ComunicadoCadastro> comunicadosCadastro = comunicadoCadastroService.findByRsql(entidade, exercicio, idComunicado, search, sort);
        groupArquivosLoteComunicado(comunicadosCadastro, comunicadoId, execucao, tarefa, userId);
    }

    /**
     * Builds the storage key by prefixing the communication's stored print file id with the module
     * folder and asks the tenant's file client for a signed GET URL. Any failure, including the
     * NOT_FOUND status raised for an unknown id, is caught and rethrown as EloValidationException
     * with the cause message appended directly after the fixed text.
     */
    public String getUrlArquivoLoteComunicado(Long entidade, Long exercicio, Long idComunicado) {
        try {
            Comunicado comunicado = comunicadoRepository.findById(ComunicadoId.of(entidade, exercicio, idComunicado))
                    .orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND, "Comunicado não encontrado"));

            ArquivoDownloadRequest arquivoDownloadRequest =
                    ArquivoDownloadRequest.create(Tenant.create(TenantContextHolder.getCurrentTenantId()), "oxy_tributos/" + comunicado.getIdArquivoImpressao());

            return resolveArquivoClient().gerarUrlParaGet(arquivoDownloadRequest).getUrlAssinada();
        } catch (Exception ex) {
            throw new EloValidationException("Falha ao recuperar URL de download do arquivo." + ex.getMessage());
        }
    }

    /**
     * Rejects a null list but not an empty one. Inside the try, any failure while merging,
     * uploading or saving marks the task execution with the error message and sends an error
     * notification instead of propagating, so the async caller never sees the exception.
     */
    private void groupArquivosLoteComunicado(List<ComunicadoCadastro> comunicadosCadastro, ComunicadoId comunicadoId, TarefaAssincronaExecucao execucao, Long tarefa, String userId) {
        if (Objects.isNull(comunicadosCadastro)) {
            throw new EloValidationException(
                    String.format("Não foi possível encontrar o Lote de Comunicado de id %s.", comunicadoId.toString()));
        }

        try {
            log.info("Iniciando o agrupamento dos arquivos de Lote de Comunicado");
            ArquivoNovoRequest arquivoNovoRequest = getArquivoNovoRequest(comunicadoId.toString(), comunicadosCadastro);
            Arquivo arquivo = resolveArquivoClient().criarArquivo(arquivoNovoRequest);
            comunicadosCadastro.forEach(comunicadoCadastro -> {
                // The file id is written on the communication reached through each entry's id, and
                // all entries of the batch receive the same id.
                comunicadoCadastro.getId().getComunicado().setIdArquivoImpressao(arquivo.getId());
                comunicadoCadastro.setSituacao(SituacaoComunicadoCadastro.IMPRESSO);
                comunicadoCadastro.setDescricaoSituacao(SituacaoComunicadoCadastro.IMPRESSO.getDescricao());
            });
            // Saving the entries persists the IMPRESSO situation; the task is finalized and the
            // success notification sent only after this save succeeds.
            comunicadoCadastroRepository.saveAll(comunicadosCadastro);
            tarefaAssincronaService.finalizarExecucao(execucao);
            sendNotificacao(String.format("Finalizada com sucesso a geração do PDF do Lote de Comunicado da tarefa %s", tarefa), tarefa, userId);
            log.info("Finalizado o agrupamento dos arquivos de Lote de Comunicado e disponibilizado no S3");
        } catch (Exception e) {
            tarefaAssincronaService.marcarExecucaoComErro(execucao, e.getMessage());
            sendNotificacao(String.format("Ocorreu um erro na geração do PDF do Lote de Comunicado da tarefa %s", tarefa), tarefa, userId);
            log.error("Erro ao agrupar arquivos de Lote de Comunicado {} ", e.getMessage(), e);
        }
    }

    /**
     * Merges first and only then builds the upload request, so the whole merged PDF is held in
     * memory before upload.
     */
    private ArquivoNovoRequest getArquivoNovoRequest(String comunicadoId, List<ComunicadoCadastro> comunicadosCadastro) throws IOException {
        InputStream inputStream = groupArquivosLoteComunicado(comunicadosCadastro);
        return uploadArquivoAgrupado(comunicadoId, inputStream);
    }

    private ArquivoNovoRequest uploadArquivoAgrupado(String comunicadoId, InputStream inputStream) {
        // The timestamp has minute precision (twelve digits, year down to minute), so two runs for
        // the same communication within one minute produce the same file name.
        String nomeArquivo = String.format("Comunicado_Lote_%s_%s", comunicadoId, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")));
        return ArquivoNovoRequest.builder(
                Tenant.create(TenantContextHolder.getCurrentTenantId()), Modulo.OXY_TRIBUTOS)
                .fileName(nomeArquivo)
                .content(inputStream)
                .contentType(ContentType.APPLICATION_PDF)
                .build();
    }

    /**
     * Prints each entry through comunicadoCadastroService.print, loads the bytes, appends their
     * pages to one accumulating document and closes the loaded copy. It then saves the result into
     * a byte array wrapped as an input stream. Page order follows list order, and an empty list
     * yields a document with no appended pages. The try-with-resources closes the accumulating
     * document only after its bytes are copied out.
     */
    private InputStream groupArquivosLoteComunicado(List<ComunicadoCadastro> comunicadosCadastro) throws IOException {
        try (PDDocument document = new PDDocument()) {
            for (ComunicadoCadastro comunicadoCadastro : comunicadosCadastro) {
                PDFMergerUtility pdfMerge = new PDFMergerUtility();
                byte[] arquivoTemp = comunicadoCadastroService.print(
                        comunicadoCadastro.getId().getComunicado().getId().getEntidade(),
                        comunicadoCadastro.getId().getComunicado().getId().getExercicio(),
                        comunicadoCadastro.getId().getComunicado().getId().getIdComunicado(),
                        comunicadoCadastro.getId().getSequencia());
                PDDocument pdfDocument = PDDocument.load(arquivoTemp);
                pdfMerge.appendDocument(document, pdfDocument);
                pdfDocument.close();
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            document.save(byteArrayOutputStream);
            return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        }
    }

    /**
     * Every notification is tagged with the batch-print task type and the task id; userId must be
     * a UUID string, or UUID.fromString throws IllegalArgumentException.
     */
    private void sendNotificacao(String title, Long tarefa, String userId) {
        Notificacao notificacao = Notificacao.builder().title(title)
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
                .metadata("tipoTarefaAssincrona", TipoTarefaAssincrona.IMPRESSAO_COMUNICADO_LOTE)
                .metadata("tarefa", tarefa)
                .build();
        notificacaoClient.send(notificacao, UUID.fromString(userId));
    }

    /**
     * Evaluated on each call, so uploads and download URLs use whichever client the tenant's flag
     * selects at that moment.
     */
    private ArquivoClient resolveArquivoClient() {
        return TenantUtils.usesNovoS3() ? this.arquivoClientNovo : this.arquivoClient;
    }
}
