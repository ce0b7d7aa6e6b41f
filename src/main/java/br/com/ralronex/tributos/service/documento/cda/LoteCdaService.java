/*
 * Manages CDA batches (LoteCda): it saves and deletes them through the CrudService hooks,
 * recalculates surcharges on batch items, searches items and summaries, and creates batches for
 * simulation. It also builds one grouped PDF per batch in the background. The grouped print runs
 * asynchronously: it registers an async task execution, notifies the user, renders each item's
 * certificate and merges them in memory, uploads the result, records the file on the batch, and
 * marks the execution finished or failed. The file client (current or new S3) is picked per
 * tenant, both for upload and for signed download URLs.
 */
package br.com.ralronex.tributos.service.documento.cda;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.documento.cda.LoteCda;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItem;
import br.com.ralronex.tributos.domain.documento.cda.SituacaoLoteCda;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.dto.documento.cda.LoteCdaResumoDTO;
import br.com.ralronex.tributos.repository.DebitoRepository;
import br.com.ralronex.tributos.repository.documento.cda.LoteCdaItemRepository;
import br.com.ralronex.tributos.repository.documento.cda.LoteCdaRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.CertidaoDividaAtivaService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.FormaPagamentoService;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.utils.TenantUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.tomcat.util.http.fileupload.ByteArrayOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.scheduling.annotation.Async;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class LoteCdaService extends CrudService<LoteCda, Long> {

    private final Logger logger = LoggerFactory.getLogger(LoteCdaService.class);

    private final DebitoRepository debitoRepository;

    private final ContextService contextService;
    
    private final FormaPagamentoService formaPagamentoService;
    
    private final CalculoAcrescimoService calculoAcrescimoService;

    private final LoteCdaRepository loteCdaRepository;

    private final LoteCdaItemRepository loteCdaItemRepository;

    private final LoteCdaItemService loteCdaItemService;

    private final TarefaAssincronaService tarefaAssincronaService;

    private final CertidaoDividaAtivaService certidaoDividaAtivaService;

    private final ArquivoClient arquivoClient;

    /**
     * Second file client, used instead of arquivoClient when TenantUtils.usesNovoS3() is true for
     * the current tenant.
     */
    private final ArquivoClient arquivoClientNovo;

    private final NotificacaoClient notificacaoClient;

    @Override
    protected void beforeSave(LoteCda entity, Authentication authentication) {
        super.beforeSave(entity, authentication);
        // Runs after the base CrudService preparation, so setChildrenId acts on the entity as the
        // base hook left it.
        entity.setChildrenId();
    }

    /**
     * Mutates the given items in place and saves nothing. For every detail of every item it builds
     * an AcrescimoDTO from the detail, lets calculaAcrescimos fill in the amounts, then copies
     * valor, multa, juros and correção back into the detail. The default payment form is looked up
     * once for the whole call.
     */
    public void calcularAcrescimosGeracaoCda(LocalDate dataReferencia, List<LoteCdaItem> itens, Long entidade) {
        final var formaPagamento = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty());
        itens.forEach(cda ->
            cda.getItemDetalhes().forEach(itemDetalhe -> {
                var acrescimo = AcrescimoDTO.of(itemDetalhe, formaPagamento.getId());
                acrescimo.setEntidade(entidade);
                acrescimo.setDataReferencia(dataReferencia);
                // Discount calculation is turned off, so the copied amounts come back with no
                // discount applied.
                acrescimo.setCalculaValorDesconto(Boolean.FALSE);
                calculoAcrescimoService.calculaAcrescimos(acrescimo, Optional.empty());

                itemDetalhe.setValor(acrescimo.getValor());
                itemDetalhe.setValorMulta(acrescimo.getValorMulta());
                itemDetalhe.setValorJuros(acrescimo.getValorJuros());
                itemDetalhe.setValorCorrecao(acrescimo.getValorCorrecao());
            })
        );
    }

    public LoteCdaResumoDTO getResumo(Long id) {
        // An empty repository result becomes a 404 RestException naming the id.
        return loteCdaRepository.getResumo(id).orElseThrow(() ->
            new RestException(HttpStatus.NOT_FOUND, String.format("Não foi encontrado o lote com id: %d", id)));
    }

    public Page<LoteCdaItem> searchItens(Long id, String search, Pageable pageable) {
        // Every search is pinned to the batch. For id 7 and an empty search the clause is
        // "lote.id==7". For "situacao==X" it becomes "(lote.id==7) and (situacao==X)". The
        // parentheses keep an "or" inside the user search from escaping the id restriction. search
        // must not be null, since isEmpty is called on it.
        var idClause = String.format("lote.id==%d", id);
        var searchWithIdClause = search.isEmpty() ? idClause : String.format("(%s) and (%s)", idClause, search);

        var spec = RsqlUtils.createSpecFrom(getEm(), LoteCdaItem.class, searchWithIdClause);
        return loteCdaItemRepository.findAll(spec, pageable);
    }

    public LoteCda gerarLoteSimulacao(String filtro) {
        // Fails before anything is saved if the filter matches no debit, so no empty batch is
        // created.
        validateDebitosNotFound(filtro);

        final var loteCda = new LoteCda();
        loteCda.setDataSimulacao(LocalDate.now());
        // The new batch starts in GERANDO_SIMULACAO, stamped with today's date, the current user
        // and the filter text. The saved entity, with its generated id, is returned.
        loteCda.setSituacao(SituacaoLoteCda.GERANDO_SIMULACAO);
        loteCda.setUsuario(SecurityUtils.getUserAise());
        loteCda.setFiltro(filtro);
        return loteCdaRepository.save(loteCda);
    }

    private void validateDebitosNotFound(String filtro) {
        var entidade = contextService.getEntidadePrincipal();
        // The filter is applied together with the main entity from the request context, and debits
        // already in another CDA are not returned, as the error message states.
        if (debitoRepository.findDebitosGeracaoCDA(filtro, entidade).isEmpty()) {
            throw new EloValidationException("Não foi encontrado nenhum débito para gerar uma certidão de dívida ativa, verifique se os débitos já estão inclusos em outras CDA's.");
        }
    }

    public boolean isCdasEmpty(Long idLote) {
        return loteCdaRepository.findOne(idLote).getItens().isEmpty();
    }

    public List<BigDecimal> getDebitoParcelaTributoInvalidoFromLoteCda(Long id) {
        return loteCdaRepository.findDebitoParcelaTributoInvalidoFromLoteCda(id);
    }

    @Override
    protected void beforeDelete(LoteCda entity, Authentication authentication) {
        super.beforeDelete(entity, authentication);
        // Throwing here stops the delete. Only batches whose simulation failed (ERRO_SIMULACAO) or
        // finished (SIMULACAO_GERADA) can be removed. Any other situation is rejected with its
        // description in the message.
        if (!canDelete(entity)) {
            throw new EloValidationException(String.format("Não é permitido remover lote com situação igual a %s", entity.getSituacao().getDescricao()));
        }
    }

    private boolean canDelete(LoteCda lote) {
        return SituacaoLoteCda.ERRO_SIMULACAO.equals(lote.getSituacao()) ||
            SituacaoLoteCda.SIMULACAO_GERADA.equals(lote.getSituacao());
    }

    /**
     * Runs on a separate thread, so the caller returns at once. The task execution is created
     * first so that every later outcome, success or error, can be recorded against it. The task id
     * and user id are captured here and reused for all three notifications.
     */
    @Async
    @Transactional
    public void printCDALoteAgrupado(Long idLoteCda, String search, Sort sort, Integer totalCdas) {
        final var execucao = tarefaAssincronaService.createTarefaAssincronaImpressaoAgrupadaLoteCDA(idLoteCda);
        var tarefa = execucao.getTarefaAssincrona().getId();
        var userId = SecurityUtils.getUserId().toString();
        sendNotificacao(String.format("Iniciada a geração do PDF do Lote CDA da tarefa %s", tarefa), tarefa, userId);
        groupArquivosLoteCDA(idLoteCda, search, sort, execucao, tarefa, userId, totalCdas);
    }

    private void groupArquivosLoteCDA(Long idLoteCda, String search, Sort sort, TarefaAssincronaExecucao execucao, Long tarefa, String userId, Integer totalCdas) {
        final var loteCda = getEm().getReference(LoteCda.class, idLoteCda);

        if (Objects.isNull(loteCda))
            throw new EloValidationException(String.format("Não foi possível encontrar o Lote CDA de id %d.", idLoteCda));

        try {
            logger.info("Iniciando o agrupamento dos arquivos de Lote CDA");
            // Items come from the item service, filtered by search, ordered by sort and bounded by
            // totalCdas. The merge follows this order, so it fixes the page order of the final
            // PDF.
            Page<LoteCdaItem> loteCdaItens = loteCdaItemService.findLoteCdaItem(loteCda.getId(), search, sort, totalCdas);

            final var arquivoNovoRequest = getArquivoNovoRequest(loteCda.getId(), loteCdaItens);

            // The PDF is sent through the tenant-selected client. The returned file id and
            // creation date are then stored on the batch as its print record, along with the
            // current user.
            final var arquivo = resolveArquivoClient().criarArquivo(arquivoNovoRequest);

            loteCda.setIdArquivoImpressao(arquivo.getId());
            loteCda.setDataImpressao(arquivo.getDataCriacao().toLocalDate());
            loteCda.setUsuarioImpressao(SecurityUtils.getUserAise());

            loteCdaRepository.save(loteCda);

            // The execution is marked finished only after the batch has been saved with its file
            // id, so a finished task always has its file recorded.
            tarefaAssincronaService.finalizarExecucao(execucao);
            sendNotificacao(String.format("Finalizada com sucesso a geração do PDF do Lote CDA da tarefa %s", tarefa), tarefa, userId);
            logger.info("Finalizado o agrupamento dos arquivos de Lote CDA e disponibilizado no S3");
        } catch (Exception e) {
            tarefaAssincronaService.marcarExecucaoComErro(execucao, e.getMessage());
            logger.error("Erro ao agrupar arquivos de Lote CDA {} ", e.getMessage(), e);
            sendNotificacao(String.format("Ocorreu um erro na geração do PDF do Lote CDA da tarefa %s", tarefa), tarefa, userId);
        }
    }

    private ArquivoNovoRequest getArquivoNovoRequest(Long idLote, Page<LoteCdaItem> loteCdaItens) throws IOException {
        // The whole merged PDF is built in memory before the request is created. The upload itself
        // happens later, in criarArquivo.
        InputStream inputStream = mergeArquivosLoteCda(loteCdaItens);
        return uploadArquivoAgrupado(idLote, inputStream);
    }

    private ArquivoNovoRequest uploadArquivoAgrupado(Long idLote, InputStream inputStream) {
        // The name is the batch id plus a timestamp to the minute (yyyyMMddHHmm). For batch 15 it
        // reads "Lote_CDA_Agrupado_Numero_Lote_15_" followed by 12 digits, so two prints of one
        // batch in the same minute get the same name.
        String nomeArquivo = String.format("Lote_CDA_Agrupado_Numero_Lote_%d_%s", idLote,
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")));

        // Built for the current tenant and the OXY_TRIBUTOS module, with the merged stream as its
        // content and PDF as its content type.
        final var arquivoNovoRequest = ArquivoNovoRequest
            .builder(Tenant.create(TenantContextHolder.getCurrentTenantId()), Modulo.OXY_TRIBUTOS)
            .fileName(nomeArquivo)
            .content(inputStream)
            .contentType(ContentType.APPLICATION_PDF)
            .build();

        return arquivoNovoRequest;
    }

    private InputStream mergeArquivosLoteCda(Page<LoteCdaItem> loteCdaItens) throws IOException {
        // Starts empty and grows by appending each item's certificate in turn. If the page has no
        // items, the result is a PDF with no pages.
        PDDocument document = new PDDocument();

        for (LoteCdaItem loteCdaItem : loteCdaItens) {
            PDFMergerUtility pdfMerge = new PDFMergerUtility();

            // Each certificate is rendered afresh from the item's document id, not read from
            // storage, then parsed so its pages can be appended.
            byte[] arquivoTemp = certidaoDividaAtivaService.printCertidaoDividaAtiva(loteCdaItem.getDocumento().getId());
            PDDocument pdfDocument = PDDocument.load(arquivoTemp);

            pdfMerge.appendDocument(document, pdfDocument);
            pdfDocument.close();
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        document.save(byteArrayOutputStream);
        document.close();

        // The saved bytes are wrapped in a stream that can be read from the start, which is what
        // the upload request consumes.
        return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
    }

    private void sendNotificacao(String title, Long tarefa, String userId) {
        // The metadata carries the task type IMPRESSAO_CDA_LOTE and the task id, so each message
        // can be linked to its async task. The tenant id comes from TenantUtils.
        var notificacao = Notificacao.builder().
                title(title).
                time(new Date()).
                tenantId(TenantUtils.getIdentificadorTenant()).
                destinoNotificacao(DestinoNotificacao.TRIBUTOS).
                metadata("tipoTarefaAssincrona", TipoTarefaAssincrona.IMPRESSAO_CDA_LOTE).
                metadata("tarefa", tarefa).
                build();
        // userId is the string form of SecurityUtils.getUserId() from printCDALoteAgrupado, parsed
        // back into a UUID for the recipient.
        notificacaoClient.send(notificacao, UUID.fromString(userId));
    }

    public String getUrlArquivoLoteCDA(String idArquivo) {
        try {

            // The storage key is "oxy_tributos/" plus the file id. Parsing the UUID first rejects
            // ids that are not UUIDs. Any failure, including a bad id or a client error, surfaces
            // as the same validation message.
            var uuid = UUID.fromString(idArquivo);
            final var arquivoDownloadRequest = ArquivoDownloadRequest.create(Tenant.create(TenantContextHolder.getCurrentTenantId()), "oxy_tributos/" + uuid);

            return resolveArquivoClient()
                    .gerarUrlParaGet(arquivoDownloadRequest)
                    .getUrlAssinada();
        } catch (Exception exception) {
            throw new EloValidationException("Falha ao fazer o download no arquivo.");
        }

    }

    private ArquivoClient resolveArquivoClient() {
        // Upload and signed-URL generation both pass through here. For a given flag value, a file
        // is therefore read through the same client it was written with.
        return TenantUtils.usesNovoS3() ? arquivoClientNovo : arquivoClient;
    }

}
