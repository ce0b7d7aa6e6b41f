/*
 * Serves parcelamento records: simple lookups for origin debits, new debits and installments,
 * which getResumo combines with reversals into one summary DTO. It also builds the report-print
 * requests for the contract and for its status report, and every such request is filtered by the
 * parcelamento id. quitarContratoParcelamento marks parcelamentos as settled after a payment, but
 * only when a general parameter enables it. imprimirContratoParcelamentoFromTenant returns the
 * contract PDF bytes. It reuses the stored file id if there is one; otherwise it renders the
 * contract through the report service, uploads it, records the file id and tenant on the
 * parcelamento, and then fetches the content. The file-storage client is chosen again on every
 * storage call.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoFindRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.response.ArquivoContent;
import br.com.ralronex.arquivos.domain.response.ArquivoUrl;
import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.SituacaoParcelamento;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamento;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;
import br.com.ralronex.tributos.domain.parcelamento.SituacaoParcelamentoEnum;
import br.com.ralronex.tributos.domain.parcelamento.TipoParcelamento;
import br.com.ralronex.tributos.domain.relatorio.Relatorio;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.SubReportDTO;
import br.com.ralronex.tributos.dto.SubReportItemDTO;
import br.com.ralronex.tributos.dto.ValueBlockDashDTO;
import br.com.ralronex.tributos.dto.parcelamento.EstornoParcelamentoEmLoteDTO;
import br.com.ralronex.tributos.dto.parcelamento.EstornoParcelamentoRowDTO;
import br.com.ralronex.tributos.dto.parcelamento.FiltroEstornoParcelamentoEmLoteDTO;
import br.com.ralronex.tributos.dto.parcelamento.ImprimirContratoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDebitoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDebitoParcelasDTO;
import br.com.ralronex.tributos.exception.ImpressaoContratoParcelamentoException;
import br.com.ralronex.tributos.report.loader.ContratoParcelamentoParamLoader;
import br.com.ralronex.tributos.repository.PagamentoRepository;
import br.com.ralronex.tributos.repository.parcelamento.ParamParcelamentoRepository;
import br.com.ralronex.tributos.repository.parcelamento.ParcelamentoRepository;
import br.com.ralronex.tributos.service.ws.AiseRelatorioService;
import br.com.ralronex.tributos.utils.TenantUtils;

import com.google.common.collect.Sets;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.server.ResponseStatusException;

@Service
public class ParcelamentoService extends CrudService<Parcelamento, Long> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ParcelamentoService.class);

    /**
     * Fixed report number used only by getImprimirSituacaoContratoDTO. Unlike the contract print,
     * it is not read from ParamParcelamento, and no module or report type is set with it.
     */
    private static final Integer RELATORIO_SITUACAO_CONTRATO = 1054;

    private final ParcelamentoRepository parcelamentoRepository;

    private final ParamParcelamentoRepository paramParcelamentoRepository;

    private final ContratoParcelamentoParamLoader contratoParcelamentoParamLoader;

    private final EstornoParcelamentoService estornoParcelamentoService;

    private final ParametroGeralService parametroGeralService;

    private final PagamentoRepository pagamentoRepository;

    private final SituacaoParcelamentoService situacaoParcelamentoService;

    private final ArquivoClient arquivoClient;

    /**
     * Second storage client, injected under the "novo" qualifier. resolveArquivoClient picks
     * between it and arquivoClient on each call.
     */
    private final ArquivoClient arquivoClientNovo;

    private final AiseRelatorioService aiseRelatorioService;

    private final ContextService contextService;

    @Autowired
    public ParcelamentoService(ParcelamentoRepository parcelamentoRepository,
        ParamParcelamentoRepository paramParcelamentoRepository,
        ContratoParcelamentoParamLoader contratoParcelamentoParamLoader,
        EstornoParcelamentoService estornoParcelamentoService,
        ParametroGeralService parametroGeralService,
        PagamentoRepository pagamentoRepository,
        SituacaoParcelamentoService situacaoParcelamentoService,
        ArquivoClient arquivoClient,
        @Qualifier("novo") ArquivoClient arquivoClientNovo,
        AiseRelatorioService aiseRelatorioService,
        ContextService contextService) {
        this.parcelamentoRepository = parcelamentoRepository;
        this.paramParcelamentoRepository = paramParcelamentoRepository;
        this.contratoParcelamentoParamLoader = contratoParcelamentoParamLoader;
        this.estornoParcelamentoService = estornoParcelamentoService;
        this.parametroGeralService = parametroGeralService;
        this.pagamentoRepository = pagamentoRepository;
        this.situacaoParcelamentoService = situacaoParcelamentoService;
        this.arquivoClient = arquivoClient;
        this.arquivoClientNovo = arquivoClientNovo;
        this.aiseRelatorioService = aiseRelatorioService;
        this.contextService = contextService;
    }

    public List<ParcelamentoDebitoDTO> findParcelamentoDebitoOrigem(Long idParcelamento) {
        return parcelamentoRepository.findParcelamentoDebitoOrigem(idParcelamento);
    }

    public List<ParcelamentoDebitoDTO> findParcelamentoDebitoNovo(Long idParcelamento) {
        return parcelamentoRepository.findParcelamentoDebitoNovo(idParcelamento);
    }

    public List<ParcelamentoDebitoParcelasDTO> findParcelamentoDebitoParcelas(Long idParcelamento) {
        return parcelamentoRepository.findParcelamentoDebitoParcelas(idParcelamento);
    }

    /**
     * Resolves the parcelamento to its ParamParcelamento id and then to the parameter itself. If
     * the parcelamento or the parameter is missing the result is 404. If the parameter has no
     * Relatorio the result is 500, and the message names the parameter type description and id.
     */
    public ImprimirRelatorioDTO getImprimirContratoDTO(Long idParcelamento) {

        Long idParamParcelamento = findIdParamParcelamento(idParcelamento);

        ParamParcelamento paramParcelamento = findParamParcelamento(idParamParcelamento);

        Relatorio relatorioContrato = Optional.ofNullable(paramParcelamento.getRelatorio())
            .orElseThrow(() -> new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR,
                String.format("Relatório de impressão do contrato não configurado para o parâmetro de %s %d.",
                    paramParcelamento.getTipo().getDescricao(), paramParcelamento.getId()
                )));

        return createImprimirContratoDTO(idParcelamento, relatorioContrato,
            paramParcelamento.getSequenciaEmissaoRelatorio());
    }


    private ParamParcelamento findParamParcelamento(Long idParamParcelamento) {
        return paramParcelamentoRepository.findById(idParamParcelamento)
            .orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND,
                String.format("Não foi encontrado Parâmetro do Parcelamento com id %d", idParamParcelamento)));
    }

    private Long findIdParamParcelamento(Long idParcelamento) {
        return parcelamentoRepository.findIdParametroParcelamentoByIdParcelamento(idParcelamento)
            .orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND,
                String.format("Não foi encontrado Parcelamento com id %d", idParcelamento)));
    }

    /**
     * Copies module, report number and type from the Relatorio's composite id. The screen
     * variables hold the id twice, each line ended by the platform line separator (%n). For id 42
     * the filter is " tp.IdParcelamento = 42".
     */
    private ImprimirRelatorioDTO createImprimirContratoDTO(Long idParcelamento, Relatorio relatorioContrato,
                                                           Long sequenciaImpressao) {

        ImprimirRelatorioDTO dto = new ImprimirRelatorioDTO();
        dto.setModulo(relatorioContrato.getId().getModulo());
        dto.setRelatorio(relatorioContrato.getId().getRelatorio());
        dto.setTipoRelatorioFromEnum(relatorioContrato.getId().getTipoRelatorio());
        dto.setFiltro(String.format(" tp.IdParcelamento = %d", idParcelamento));
        dto.setListParametros(contratoParcelamentoParamLoader.load());
        dto.setListVariaveisAmbienteTela(String.format("Rel_IdParcelamento=%d%nIdParcelamento=%d%n", idParcelamento, idParcelamento));
        dto.setSequenciaTipoEmissao(sequenciaImpressao);
        // Must come after setFiltro, because the sub-reports read the filter back from the DTO. If
        // it ran earlier, they would get whatever getFiltro returned before the filter was set.
        dto.setSubReports(createSubReportImprimirContratoDTO(dto.getFiltro()));

        return dto;
    }

    /**
     * Four named sub-reports all reuse the main report filter. They are held in a HashSet, so
     * their order is not preserved.
     */
    private SubReportDTO createSubReportImprimirContratoDTO(String filtroPadrao) {

        SubReportDTO subReport = new SubReportDTO();
        subReport.setItems(Sets.newHashSet(new SubReportItemDTO("Detalhe", filtroPadrao),
            new SubReportItemDTO("Comprador", filtroPadrao),
            new SubReportItemDTO("Vendedor", filtroPadrao),
            new SubReportItemDTO("CadastroContribuinte", filtroPadrao)));

        return subReport;
    }

    /**
     * Sets only the report number, filter, parameters and a single screen variable. Module, report
     * type, emission sequence and sub-reports are left unset.
     */
    public ImprimirRelatorioDTO getImprimirSituacaoContratoDTO(Long idParcelamento) {

        findIdParamParcelamento(idParcelamento); // Apenas para validar a existência do Parcelamento

        ImprimirRelatorioDTO dto = new ImprimirRelatorioDTO();
        dto.setRelatorio(RELATORIO_SITUACAO_CONTRATO);
        dto.setFiltro(String.format(" tp.IdParcelamento = %d", idParcelamento));
        dto.setListParametros(contratoParcelamentoParamLoader.load());
        dto.setListVariaveisAmbienteTela(String.format("IdParcelamento=%d%n", idParcelamento));

        return dto;
    }

    public ValueBlockDashDTO getQuantidadeContratosGerados(LocalDate data) {
        return parcelamentoRepository.getQuantidadeContratosGerados(data);
    }

    public Optional<Parcelamento> findParcelamentoQuitadoByParcelaTributo(DebitoParcela debitoParcela) {
        return parcelamentoRepository.findParcelamentoQuitadoByParcela(debitoParcela);
    }

    public Optional<Parcelamento> findParcelamentoDisponivelParaQuitacao(DebitoParcela debitoParcela) {
        return parcelamentoRepository.findParcelamentoDisponivelParaQuitacao(debitoParcela);
    }

    /**
     * Loads the entity directly (404 if absent), then its parameter by the stored id, which also
     * gives 404 if missing. The four lists come from separate queries keyed by the same
     * parcelamento id.
     */
    public ParcelamentoDTO getResumo(Long idParcelamento) {
        Parcelamento parcelamento = parcelamentoRepository.findById(idParcelamento)
            .orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND,
                String.format("Não foi encontrado Parcelamento com id %d", idParcelamento)));
        ParamParcelamento paramParcelamento = findParamParcelamento(parcelamento.getIdParametroParcelamento());

        ParcelamentoDTO parcelamentoDTO = parcelamento.toDto();

        parcelamentoDTO.setDescricaoParametroParcelamento(paramParcelamento.getDescricao());
        parcelamentoDTO.setDebitosOrigem(findParcelamentoDebitoOrigem(idParcelamento));
        parcelamentoDTO.setDebitosNovos(findParcelamentoDebitoNovo(idParcelamento));
        parcelamentoDTO.setParcelas(findParcelamentoDebitoParcelas(idParcelamento));
        parcelamentoDTO.setEstornos(getEstornos(idParcelamento));

        return parcelamentoDTO;
    }

    public List<EstornoParcelamentoRowDTO> getEstornos(Long idParcelamento) {
        return estornoParcelamentoService.findByIdParcelamento(idParcelamento);
    }

    public Parcelamento findByCodigoValidacao(String codigoValidacao) {
        return parcelamentoRepository.findByCodigoValidacao(codigoValidacao);
    }

    /**
     * Does nothing unless the ATUALIZAR_SITUACAO_CONTRATO general parameter is Boolean.TRUE; a
     * null value counts as false. The whole method runs in one transaction, so every parcelamento
     * settled for this payment is saved together.
     */
    @Transactional
    public void quitarContratoParcelamento(Pagamento pagamento) {

        Boolean quitarContrato = parametroGeralService
            .getParamValueAsBoolean(ParametroGeralEnum.ATUALIZAR_SITUACAO_CONTRATO);

        if (Boolean.TRUE.equals(quitarContrato)) {

            // The ABERTO situation is loaded once and compared by equals against each candidate's
            // situation.
            SituacaoParcelamento situacaoParcelamentoAberto = situacaoParcelamentoService
                .findOne(SituacaoParcelamentoEnum.ABERTO.getValue());

            // The payment's composite id (entity, payment year, payment number) selects the debts
            // this payment settled.
            List<DebitoIdDTO> debitosId = pagamentoRepository.findIdDebitoQuitadoListByPagamento(
                pagamento.getId().getEntidade(),
                pagamento.getId().getExercicioPagamento(),
                pagamento.getId().getPagamento());

            if (!debitosId.isEmpty()) {
                // Keeps debts linked to a parcelamento that the repository's
                // parcelamentoComDebitosQuitados check accepts, and loads each one. Only those
                // whose situation is null or ABERTO are settled; a parcelamento already in any
                // other situation is left untouched.
                debitosId.stream()
                    .filter(debito -> Objects.nonNull(debito) && Objects.nonNull(debito.getIdParcelamento()))
                    .map(DebitoIdDTO::getIdParcelamento)
                    .filter(parcelamentoRepository::parcelamentoComDebitosQuitados)
                    .map(parcelamentoRepository::findOne)
                    .filter(Objects::nonNull)
                    .filter(parcelamento -> Objects.isNull(parcelamento.getSituacao()) || situacaoParcelamentoAberto
                        .equals(parcelamento.getSituacao()))
                    .forEach(this::quitarContrato);
            }
        }
    }

    /**
     * Looks up the QUITADO situation on each call, stamps today's date from the server clock and
     * saves at once.
     */
    private void quitarContrato(Parcelamento parcelamento) {
        parcelamento
            .setSituacao(situacaoParcelamentoService.findOne(SituacaoParcelamentoEnum.QUITADO.getValue()));
        parcelamento.setDataQuitacao(LocalDate.now());
        parcelamentoRepository.save(parcelamento);
    }

    /**
     * Any failure is logged and rethrown as ImpressaoContratoParcelamentoException with status 400
     * and the cause's message. This includes a missing parcelamento, upload and report errors, and
     * a file missing from storage.
     */
    public byte[] imprimirContratoParcelamentoFromTenant(String tenant, Long idParcelamento) {
        try {
            Parcelamento parcelamento = parcelamentoRepository.findById(idParcelamento)
                .orElseThrow(() -> new EloValidationException("Contrato do parcelamento não encontrado."));

            // If a file id is already stored, only a signed URL is requested, using the tenant
            // saved on the parcelamento. Otherwise the contract is rendered and uploaded under the
            // caller's tenant. Either way only the full path is used next, and the content is
            // fetched with the caller's tenant.
            ImprimirContratoDTO imprimirContratoDTO = Optional.ofNullable(parcelamento.getIdArquivo())
                .map(uuid -> getUrlArquivo(uuid, parcelamento.getTenant()))
                .orElseGet(() -> uploadContratoParcelamento(tenant, parcelamento));

            ArquivoContent arquivo = resolveArquivoClient()
                .buscarArquivo(ArquivoFindRequest.create(Tenant.create(tenant), imprimirContratoDTO.getFullPath()))
                .orElseThrow(() -> new EloValidationException(String
                    .format("Contrato de parcelamento não localizado - %s", imprimirContratoDTO.getFullPath())));

            // Reads the whole stream into memory; the byte array is the method's result.
            return IOUtils.toByteArray(arquivo.getContent());
        } catch (Exception ex) {
            LOGGER.error("Erro na impressão do contrato de parcelamento", ex);
            throw new ImpressaoContratoParcelamentoException(HttpStatus.BAD_REQUEST, ex.getMessage(), ex);
        }
    }

    /**
     * Public, and outside the try block above. When called directly, its 404 and 500
     * ResponseStatusExceptions and any storage errors reach the caller unchanged.
     */
    public ImprimirContratoDTO uploadContratoParcelamento(String tenant, Parcelamento parcelamento) {
        ImprimirRelatorioDTO imprimirRelatorioDTO = getImprimirContratoDTO(parcelamento.getId());

        byte[] relatorioPdf = aiseRelatorioService.imprimirRelatorioGenerico(imprimirRelatorioDTO);

        // The name is parcelamento_<numeroContrato>_<anoContrato>.pdf for type PARCELAMENTO. Every
        // other type uses the reparcelamento prefix, so contract number 15 of such a type becomes
        // reparcelamento_15_<ano>.pdf.
        String nomeArquivo = parcelamento.getTipo().equals(TipoParcelamento.PARCELAMENTO) ? "parcelamento" : "reparcelamento";
        nomeArquivo = nomeArquivo.concat(String.format("_%d_%d.pdf", parcelamento.getNumeroContrato(),
            parcelamento.getAnoContrato()));

        ArquivoNovoRequest arquivoNovoRequest = ArquivoNovoRequest
            .builder(Tenant.create(tenant), Modulo.OXY_TRIBUTOS)
            .fileName(nomeArquivo)
            .content(new ByteArrayInputStream(relatorioPdf))
            .contentType(ContentType.APPLICATION_PDF).build();

        Arquivo arquivo = resolveArquivoClient().criarArquivo(arquivoNovoRequest);

        // The file id and tenant are saved before the URL is requested. A later print then takes
        // the stored-id branch and does not render again.
        saveArquivoParcelamento(parcelamento, arquivo.getId(), tenant);

        return getUrlArquivo(arquivo.getId(), tenant);
    }

    private void saveArquivoParcelamento(Parcelamento parcelamento, UUID idArquivo, String tenant) {
        parcelamento.setIdArquivo(idArquivo);
        parcelamento.setTenant(tenant);
        parcelamentoRepository.save(parcelamento);
    }

    /**
     * Builds the download key as the fixed "oxy_tributos/" prefix plus the file UUID and asks the
     * storage client for a signed GET URL. The DTO carries both the signed URL and the full path
     * that the caller uses to fetch the bytes.
     */
    private ImprimirContratoDTO getUrlArquivo(UUID idArquivo, String tenant) {

        ArquivoDownloadRequest arquivoDownloadRequest = ArquivoDownloadRequest
            .create(Tenant.create(tenant), "oxy_tributos/" + idArquivo.toString());

        ArquivoUrl arquivo = resolveArquivoClient().gerarUrlParaGet(arquivoDownloadRequest);

        ImprimirContratoDTO imprimirContratoDTO = new ImprimirContratoDTO();
        imprimirContratoDTO.setUrlContrato(arquivo.getUrlAssinada());
        imprimirContratoDTO.setFullPath(arquivo.getFullPath());

        return imprimirContratoDTO;
    }

    /**
     * Decided per call through the static TenantUtils check rather than once at construction, so
     * each request follows the current tenant setting.
     */
    private ArquivoClient resolveArquivoClient() {
        return TenantUtils.usesNovoS3() ? arquivoClientNovo : arquivoClient;
    }

    /**
     * The repository returns the full list for the context's main entity and current year. Paging
     * is then done in memory by skipping the page offset and taking the page size, and the total
     * is the full list size. For page 2 of size 20, items 40 to 59 are returned.
     */
    public Page<EstornoParcelamentoEmLoteDTO> filtroEstornoParcelamentoEmLote(
        FiltroEstornoParcelamentoEmLoteDTO filtroEstornoParcelamentoEmLoteDTO, Pageable page) {
        Long entidade = contextService.getEntidadePrincipal();
        Long exercicio = contextService.getExercicioAtual();

        List<EstornoParcelamentoEmLoteDTO> estornoParcelamentoEmLote = parcelamentoRepository.
            findParcelamentosParaEstornoEmLote(filtroEstornoParcelamentoEmLoteDTO, entidade, exercicio);

        return new PageImpl<>(estornoParcelamentoEmLote.stream()
            .skip(page.getOffset())
            .limit(page.getPageSize())
            .collect(Collectors.toList()), page, estornoParcelamentoEmLote.size());
    }
}
