/*
 * Manages batches of debt-collection petitions: it builds a simulated batch from the CDAs that
 * match a filter, pages through a batch's items, refuses deletion once a batch has left the
 * simulation state, and prints petitions. gerarSimulacao queries the CDAs, turns them into items
 * (one per document, or one per pessoa when grouping is on) and saves the batch.
 * printPeticaoLoteAgrupado runs asynchronously: it registers a task, gets each item's petition PDF
 * through printPeticao, merges them, uploads the result and records the file on the batch,
 * notifying the user at start and end. getUrlArquivoLotePeticao later returns a signed URL for a
 * stored file, choosing the file client the same way as the upload.
 */
package br.com.ralronex.tributos.service.documento.peticao;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.gateway.client.service.NotificacaoClient;
import br.com.ralronex.gateway.dto.DestinoNotificacao;
import br.com.ralronex.gateway.dto.Notificacao;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticao;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticaoItem;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticaoItemDetalhe;
import br.com.ralronex.tributos.domain.documento.peticao.SituacaoLotePeticao;
import br.com.ralronex.tributos.domain.relatorio.Relatorio;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.documento.peticao.CdaGeracaoPeticaoDTO;
import br.com.ralronex.tributos.dto.documento.peticao.GeracaoLotePeticaoDTO;
import br.com.ralronex.tributos.report.loader.PeticaoDividaAtivaParamLoader;
import br.com.ralronex.tributos.repository.documento.peticao.LotePeticaoItemRepository;
import br.com.ralronex.tributos.repository.documento.peticao.LotePeticaoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ArquivoUnicoService;
import br.com.ralronex.tributos.service.CertidaoDividaAtivaService;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.service.ws.AiseRelatorioService;
import br.com.ralronex.tributos.util.UsuarioUtils;
import br.com.ralronex.tributos.utils.TenantUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;
import javax.transaction.Transactional;

import lombok.RequiredArgsConstructor;

import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.tomcat.util.http.fileupload.ByteArrayOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.http.HttpStatus;
import org.springframework.scheduling.annotation.Async;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
@RequiredArgsConstructor
public class LotePeticaoService extends CrudService<LotePeticao, Long> {

    private final CertidaoDividaAtivaService certidaoDividaAtivaService;
    private final LotePeticaoItemRepository lotePeticaoItemRepository;
    /**
     * Initialized inline, so the Lombok-generated constructor does not take it as a parameter;
     * every other final field is injected through that constructor.
     */
    private final Logger logger = LoggerFactory.getLogger(LotePeticaoService.class);
    private final TarefaAssincronaService tarefaAssincronaService;
    private final NotificacaoClient notificacaoClient;
    private final LotePeticaoItemService lotePeticaoItemService;
    private final DocumentoService documentoService;
    private final PeticaoDividaAtivaParamLoader peticaoDividaAtivaParamLoader;
    private final AiseRelatorioService aiseRelatorioService;
    private final ArquivoUnicoService arquivoUnicoService;
    private final ArquivoClient arquivoClientNovo;
    private final ArquivoClient arquivoClient;
    private final LotePeticaoRepository lotePeticaoRepository;


    @Override
    protected void beforeSave(LotePeticao entity, Authentication authentication) {
        super.beforeSave(entity, authentication);
        entity.setChildrenId();
    }

    /**
     * Both filter checks run before any query, so an invalid request never reaches the CDA search.
     * The batch is built with the simulation date, filter text, user and flags, then saved in
     * state SIMULACAO_GERADA, the only state beforeDelete accepts.
     */
    public LotePeticao gerarSimulacao(GeracaoLotePeticaoDTO geracaoLotePeticaoDTO) {
        if (!geracaoLotePeticaoDTO.isValid()) {
            throw new EloValidationException("Filtros invalidos. Informe pelo menos um filtro");
        }
        if (!geracaoLotePeticaoDTO.isDateValid()) {
            throw new EloValidationException("Filtro de data inválido. Deve ser passado ou os dois valores ou nenhum.");
        }

        LotePeticao lotePeticao = new LotePeticao();
        lotePeticao.setDataSimulacao(LocalDate.now());
        lotePeticao.setFiltro(geracaoLotePeticaoDTO.filtro());
        lotePeticao.setAjuizarDebitos(geracaoLotePeticaoDTO.getAjuizarDebitos());
        lotePeticao.setUsuario(UsuarioUtils.getUsuarioAise());

        List<CdaGeracaoPeticaoDTO> itens = certidaoDividaAtivaService.findCdaGeracaoPeticao(geracaoLotePeticaoDTO);

        // An empty result is rejected here, so a saved batch always holds at least one item.
        if (itens.isEmpty()) {
            throw new EloValidationException("Não foi encontrada nenhuma CDA com os filtros informados.");
        }

        lotePeticao.setSituacao(SituacaoLotePeticao.SIMULACAO_GERADA);
        lotePeticao.setAgruparPorContribuinte(geracaoLotePeticaoDTO.getAgruparPorContribuinte());

        lotePeticao.setItens(agruparItens(geracaoLotePeticaoDTO, itens));

        return save(lotePeticao, null);
    }

    /**
     * Sequence numbers start at 1 and go up by one per created item. For example, with three CDAs
     * where two belong to pessoa 10 and one to pessoa 20, grouping yields two items numbered 1 and
     * 2; without grouping it yields three items numbered 1, 2 and 3 in the order the query
     * returned them.
     */
    private List<LotePeticaoItem> agruparItens(GeracaoLotePeticaoDTO geracaoLotePeticaoDTO, List<CdaGeracaoPeticaoDTO> cdas) {
        List<LotePeticaoItem> itensGerados = new ArrayList<>();
        AtomicLong sequencia = new AtomicLong(1);

        if (geracaoLotePeticaoDTO.getAgruparPorContribuinte()) {
            // agrupa as CDAs por contribuinte e cria um item para cada grupo
            Map<Long, List<CdaGeracaoPeticaoDTO>> itensAgrupados = cdas.stream().collect(Collectors.groupingBy(CdaGeracaoPeticaoDTO::getPessoa));

            itensAgrupados.forEach((pessoaId, itensAgrupadosPorContribuinte) -> {
                LotePeticaoItem itemGerado = buildPeticaoItem(itensAgrupadosPorContribuinte);
                itemGerado.setSequencia(sequencia.getAndIncrement());
                itensGerados.add(itemGerado);
            });
        } else {
            // não faz agrupamento e cria uma item para cada documento
            List<LotePeticaoItem> itensNaoAgrupados = cdas.stream()
                    .map(itemNaoAgrupado -> {
                        LotePeticaoItem itemGerado = buildPeticaoItem(Collections.singletonList(itemNaoAgrupado));
                        itemGerado.setSequencia(sequencia.getAndIncrement());
                        return itemGerado;
                    })
                    .collect(Collectors.toList());
            itensGerados.addAll(itensNaoAgrupados);
        }

        return itensGerados;
    }

    /**
     * Each detail gets a Documento that carries only its id, enough to reference the existing
     * document. The item's sequence is not set here; agruparItens assigns it after this returns.
     */
    private LotePeticaoItem buildPeticaoItem(List<CdaGeracaoPeticaoDTO> itens) {
        LotePeticaoItem lotePeticaoItem = new LotePeticaoItem();

        lotePeticaoItem.setDetalhes(itens.stream().map((item) -> {
            LotePeticaoItemDetalhe lotePeticaoItemDetalhe = new LotePeticaoItemDetalhe();
            Documento documento = new Documento();
            documento.setId(item.getIdDocumento());
            lotePeticaoItemDetalhe.setDocumento(documento);
            return lotePeticaoItemDetalhe;
        }).collect(Collectors.toList()));

        return lotePeticaoItem;
    }

    /**
     * The lote restriction is always prepended to the caller's RSQL text. For idLote 7 and search
     * "situacao==X", the text becomes "(lote.id==7) and (situacao==X)"; an empty search leaves
     * only "lote.id==7". The search argument must not be null, since isEmpty is called on it.
     */
    public Page<LotePeticaoItem> searchItens(Long idLote, String search, Pageable pageable) {
        String idClause = String.format("lote.id==%d", idLote);
        String searchWithIdClause = search.isEmpty()
                ? idClause
                : String.format("(%s) and (%s)", idClause, search);

        Specification<LotePeticaoItem> subQuerySpecification = RsqlUtils.createSpecFrom(getEm(), LotePeticaoItem.class, searchWithIdClause);

        // The RSQL predicate is applied to a correlated subquery root rather than the outer root,
        // so any joins the filter adds stay inside the EXISTS clause and each item appears at most
        // once in the page. The intersection cast makes the lambda serializable.
        Specification<LotePeticaoItem> specification = (Specification & Serializable) (root, query, criteriaBuilder) -> {
            Subquery<LotePeticaoItem> subquery = query.subquery(LotePeticaoItem.class);
            Root<LotePeticaoItem> subQueryRoot = subquery.from(LotePeticaoItem.class);

            subquery.select(subQueryRoot)
                    .where(
                            criteriaBuilder.and(
                                    criteriaBuilder.equal(root.get("id"), subQueryRoot.get("id")),
                                    subQuerySpecification.toPredicate(subQueryRoot, query, criteriaBuilder)
                            )
                    );

            // The outer query repeats the lote restriction on the outer root, so even if the RSQL
            // text is altered the page only holds items of this lote.
            return criteriaBuilder.and(
                    criteriaBuilder.equal(root.get("lote").get("id"), idLote),
                    criteriaBuilder.exists(subquery)
            );
        };
        return lotePeticaoItemRepository.findAll(specification, pageable);
    }

    public List<LotePeticaoItem> getItensValidos(Long idLotePeticao) {
        return lotePeticaoItemRepository.getItensValidos(idLotePeticao);
    }

    /**
     * Deletion is allowed only while the batch is still a simulation; any other situation,
     * including null, raises a validation error after the parent hook has run.
     */
    @Override
    protected void beforeDelete(LotePeticao entity, Authentication authentication) {
        super.beforeDelete(entity, authentication);

        if (!SituacaoLotePeticao.SIMULACAO_GERADA.equals(entity.getSituacao())) {
            throw new EloValidationException(String.format("Não é permitido remover lote com situação diferente de %s", SituacaoLotePeticao.SIMULACAO_GERADA
                    .getDescricao()));
        }
    }

    /**
     * The caller returns at once and the work runs on another thread. The task execution and the
     * start notification are created before the merge, so the user sees the task even if grouping
     * fails.
     */
    @Async
    @Transactional
    public void printPeticaoLoteAgrupado(Long idLotePeticao, String search, Sort sort, Integer totalPeticoes) {
        TarefaAssincronaExecucao execucao = tarefaAssincronaService.createTarefaASsincronaImpressaoAgrupadaLotePeticao(idLotePeticao);
        Long tarefa = execucao.getTarefaAssincrona().getId();
        String userId = SecurityUtils.getUserId().toString();
        sendNotificacao(String.format("Iniciando a geração do PDF das Petições em Lote %s", tarefa), tarefa, userId);
        groupArquivosPeticao(idLotePeticao, search, sort, execucao, tarefa, userId, totalPeticoes);
    }

    /**
     * userId must be a UUID string; UUID.fromString throws IllegalArgumentException otherwise. The
     * metadata lets the receiver link the message to the async task type and task id.
     */
    private void sendNotificacao(String title, Long tarefa, String userId) {
        Notificacao notificacao = Notificacao
                .builder()
                .title(title)
                .time(new Date())
                .tenantId(TenantUtils.getIdentificadorTenant())
                .destinoNotificacao(DestinoNotificacao.TRIBUTOS)
                .metadata("tipoTarefaAssincrona", TipoTarefaAssincrona.IMPRESSAO_PETICAO_LOTE)
                .metadata("tarefa", tarefa)
                .build();
        notificacaoClient.send(notificacao, UUID.fromString(userId));
    }

    /**
     * Every exception inside the try is caught: the execution is marked with the error message and
     * the user is notified, and nothing is rethrown, so the async caller always completes
     * normally. The batch gets its file id, print date and print user only after the upload
     * succeeds.
     */
    private void groupArquivosPeticao(Long idLote, String search, Sort sort, TarefaAssincronaExecucao execucao, Long tarefa, String userId,
            Integer totalPeticoes) {
        LotePeticao lotePeticao = getEm().getReference(LotePeticao.class, idLote);

        if (Objects.isNull(lotePeticao)) {
            throw new EloValidationException(String.format("Não foi possível encontrar o Lote de Petições de id %d.", idLote));
        }

        try {
            logger.info("Iniciando agrupamento das Petições");

            // totalPeticoes is passed on to the item query, which bounds how many petitions end up
            // in the merged PDF.
            Page<LotePeticaoItem> lotePeticaoItens = lotePeticaoItemService.getItensPeticaoLote(lotePeticao.getId(), search, sort, totalPeticoes);
            ArquivoNovoRequest arquivoNovoRequest = getArquivoNovoRequest(lotePeticao.getId(), lotePeticaoItens);
            Arquivo arquivo = resolveArquivoClient().criarArquivo(arquivoNovoRequest);

            lotePeticao.setIdArquivoImpressao(arquivo.getId());
            // The print date comes from the creation time the file service reports, not from the
            // local clock.
            lotePeticao.setDataImpressao(arquivo.getDataCriacao().toLocalDate());
            lotePeticao.setUsuarioImpressao(SecurityUtils.getUserAise());

            lotePeticaoRepository.save(lotePeticao);

            tarefaAssincronaService.finalizarExecucao(execucao);
            sendNotificacao(String.format("Finalizada com sucesso a geração das Petições em Lote da tarefa %s.", tarefa), tarefa, userId);
            logger.info("Finalizada a geração do arquivo de Petições em Lote e disponibilizado no S3");
        } catch (Exception e) {
            tarefaAssincronaService.marcarExecucaoComErro(execucao, e.getMessage());
            logger.error("Erro ao agrupar arquivos de Petições {} ", e.getMessage(), e);
            sendNotificacao(String.format("Ocorreu um erro na geração do PDF de Petições Agrupadas da tarefa %s", tarefa), tarefa, userId);
        }
    }

    /**
     * Merging happens fully before the request is built, so the upload receives a finished
     * in-memory PDF.
     */
    private ArquivoNovoRequest getArquivoNovoRequest(Long idLote, Page<LotePeticaoItem> lotePeticaoItens) throws IOException {
        InputStream inputStream = groupArquivoLotePeticao(lotePeticaoItens);
        return uploadArquivoAgrupado(idLote, inputStream);
    }

    private ArquivoNovoRequest uploadArquivoAgrupado(Long idLote, InputStream inputStream) {
        // The timestamp pattern adds twelve digits (year, month, day, hour, minute), for example
        // "Lote_Peticoes_Agrupadas_Numero_Lote_42_" followed by those digits, so two prints of one
        // batch in the same minute get the same name.
        String nomeArquivo = String.format("Lote_Peticoes_Agrupadas_Numero_Lote_%d_%s", idLote, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")));

        // Tenant and module are fixed here; getUrlArquivoLotePeticao builds its key with the
        // "oxy_tributos/" prefix and the file id, so that prefix and the module must stay
        // consistent.
        ArquivoNovoRequest arquivoNovoRequest = ArquivoNovoRequest.builder(
                        Tenant.create(TenantContextHolder.getCurrentTenantId()), Modulo.OXY_TRIBUTOS)
                .fileName(nomeArquivo)
                .content(inputStream)
                .contentType(ContentType.APPLICATION_PDF)
                .build();
        return arquivoNovoRequest;
    }

    /**
     * Petitions are appended in the page's order, one per item, into a single target document. The
     * whole merged PDF is held in memory before being returned as a byte stream. An empty page
     * produces a PDF with no pages.
     */
    private InputStream groupArquivoLotePeticao(Page<LotePeticaoItem> lotePeticaoItens) throws IOException {
        PDDocument document = new PDDocument();

        for (LotePeticaoItem lotePeticaoItem : lotePeticaoItens) {
            PDFMergerUtility pdfMerge = new PDFMergerUtility();

            byte[] arquivoTemp = printPeticao(lotePeticaoItem.getDocumento().getId());
            PDDocument pdfDocument = PDDocument.load(arquivoTemp);

            pdfMerge.appendDocument(document, pdfDocument);

            // Each source document is closed right after its pages are appended, so only the
            // target stays open across iterations.
            pdfDocument.close();
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        document.save(byteArrayOutputStream);
        document.close();
        return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
    }


    /**
     * Any failure, whether a malformed id string or an error from the file client, is turned into
     * a validation error whose message ends with the original exception's message.
     */
    public String getUrlArquivoLotePeticao(String idArquivo){
        try{
            UUID uuid = UUID.fromString(idArquivo);
            ArquivoDownloadRequest arquivoDownloadRequest = ArquivoDownloadRequest
                    .create(Tenant.create(TenantContextHolder.getCurrentTenantId()), "oxy_tributos/"+uuid);

            return resolveArquivoClient().gerarUrlParaGet(arquivoDownloadRequest).getUrlAssinada();
        }
        catch (Exception ex){
            throw new EloValidationException("Falha ao fazer o download do arquivo."+ex.getMessage());
        }
    }

    /**
     * A document that already has a stored single file is downloaded as is. Otherwise its PDF is
     * rendered through the report service on every call, and a null result is reported as a bad
     * request.
     */
    public byte[] printPeticao(Long id) {
        Documento documento = documentoService.findOne(id);
        if (Objects.isNull(documento.getIdArquivoUnico())) {
            ImprimirRelatorioDTO imprimirRelatorioDTO = buildImpressaoPeticao(documento);
            byte[] arquivo = aiseRelatorioService.imprimirRelatorioGenerico(imprimirRelatorioDTO);
            if (Objects.isNull(arquivo)) {
                throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "O relatório está inválido");
            }
            return arquivo;
        } else {
            return arquivoUnicoService.baixarPDF(documento.getIdArquivoUnico());
        }
    }

    /**
     * The report identity (name, module, type) comes from the document type's Relatorio. The
     * filter selects the single document by exercise and number; for exercicio E and documento 123
     * it reads " td.Exercicio = E and td.Documento = 123". The %d format requires both getters to
     * return integral values.
     */
    public ImprimirRelatorioDTO buildImpressaoPeticao(Documento documento) {

        if (Objects.isNull(documento)) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Documento de Petição não encontrado");
        }

        Relatorio relatorio = documento.getDocumentoTipo().getRelatorio();

        if (Objects.isNull(relatorio)) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Relatório não encontrado");
        }

        ImprimirRelatorioDTO dto = new ImprimirRelatorioDTO();

        dto.setRelatorio(relatorio.getId().getRelatorio());
        dto.setModulo(relatorio.getId().getModulo());
        dto.setTipoRelatorioFromEnum(relatorio.getId().getTipoRelatorio());
        dto.setFiltro(String.format(" td.Exercicio = %d and td.Documento = %d",
                documento.getExercicio(), documento.getDocumento()));

        dto.setListParametros(peticaoDividaAtivaParamLoader.load(documento.getExercicio()));
        // %n appends the platform line separator after the single variable assignment, giving
        // "TabelaCDADebito=tribdocumentoitemdividaativa" plus a newline.
        dto.setListVariaveisAmbienteTela(String.format("TabelaCDADebito=%s%n", "tribdocumentoitemdividaativa"));
        return dto;
    }

    /**
     * Chosen per call from the current tenant's setting, so uploads and signed-URL requests for
     * the same tenant go to the same storage.
     */
    private ArquivoClient resolveArquivoClient(){
        return (TenantUtils.usesNovoS3() ? arquivoClientNovo : arquivoClient);
    }

}
