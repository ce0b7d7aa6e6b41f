/*
 * Manages the payment lots of the main entidade. It finds lots, groups them by movement day,
 * reopens, closes and removes them, imports a bank return file into a new open lot with one detail
 * line per record, and prints the classified lines as a PDF. Lots are keyed by entidade, exercício
 * and lot number through PagamentoLoteId, and detail lines use the same key plus a sequence.
 * Reopening, closing, removing and importing each check state first (situation, movement date,
 * pending VALIDADO lines or generated payments) and refuse with EloValidationException.
 * fecharLote(PagamentoLote) is also the closing step that the manual-lot service calls.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.report.EloReportFactory;
import br.com.ralronex.report.file.ReportFileResolverFactory;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.TipoArquivoRetornoPagamento;
import br.com.ralronex.tributos.domain.TipoOperacaoDebito;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalheId;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.pagamento.SituacaoPagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.TipoPagamentoLote;
import br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum;
import br.com.ralronex.tributos.dto.pagamento.AiseImportacaoArquivoRetornoPagamentoResultDTO;
import br.com.ralronex.tributos.dto.pagamento.BaixaAutomaticaDetalheDTO;
import br.com.ralronex.tributos.dto.pagamento.ImportacaoArquivoRetornoPagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteIntegracaoDTO;
import br.com.ralronex.tributos.repository.BaixaAutomaticaDetalheRepository;
import br.com.ralronex.tributos.repository.PagamentoLoteRepository;
import br.com.ralronex.tributos.repository.PagamentoRepository;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Payment lots: a lot gathers the payments of one bank return file (or PIX day, or manual entry)
 * of a movement date. Its lines are verified and written off by ProcessaPagamentoLoteService and
 * the write-off job; a lot is closed (FECHADO) once they are settled.
 */
@Service
@RequiredArgsConstructor
public class PagamentoLoteService extends CrudService<PagamentoLote, PagamentoLoteId> {

    /**
     * This is the template file name that reportFileResolverFactory resolves when the consistency
     * PDF is built.
     */
    static final String RELATORIO_CONSISTENCIA_BAIXA = "consistencia-baixa.jrxml";

    private final PagamentoLoteRepository pagamentoLoteRepository;

    private final BaixaAutomaticaDetalheRepository baixaAutomaticaDetalheRepository;

    private final PagamentoRepository pagamentoRepository;

    private final ConvenioService convenioService;

    private final TipoMensagemService tipoMensagemService;

    private final ValidaDataMovimentacaoService validaDataMovimentacaoService;

    private final ContextService contextService;

    private final ReportFileResolverFactory reportFileResolverFactory;

    /**
     * Every lookup by key in this service goes through this method, so an unknown lot always
     * surfaces as a validation error naming lot/exercício rather than as an empty Optional.
     */
    public PagamentoLote findByPagamentoLote(Long entidade, Long exercicio, Long lote) {
        return findById(PagamentoLoteId.of(entidade, exercicio, lote))
                .orElseThrow(() -> new EloValidationException(String.format("Lote %d/%d não encontrado.", lote, exercicio)));
    }

    public PagamentoLoteDTO findPagamentoLoteDTO(Long entidade, Long exercicio, Long lote) {
        return PagamentoLoteDTO.of(findByPagamentoLote(entidade, exercicio, lote));
    }

    /**
     * The open PIX lot of the convênio for the movement date, if any.
     */
    public Optional<PagamentoLote> findAbertoByConvenioAndData(Convenio convenio, LocalDate data) {
        // Only the first match is taken, so if several open PIX lots share a convênio and date,
        // the repository's order decides which one is returned.
        return pagamentoLoteRepository.findByConvenioAndDataMovimentoAndSituacaoAndTipoArquivo(convenio, data,
                SituacaoPagamentoLote.ABERTO, TipoArquivoRetornoPagamento.RETORNO_PIX).stream().findFirst();
    }

    /**
     * Lots of the main entidade moved on the date that have no accounting lot yet.
     */
    public List<PagamentoLote> findAllNotIntegradoByDataMovimentoAndSituacao(LocalDate data) {
        return pagamentoLoteRepository.findNaoIntegradosByEntidadeAndDataMovimento(contextService.getEntidadePrincipal(), data);
    }

    /**
     * Every selected day, in order, with the lots of the main entidade moved on it (possibly none).
     */
    public SortedMap<LocalDate, List<PagamentoLoteIntegracaoDTO>> findPagamentoLotePorDia(List<LocalDate> diasSelecionados) {
        // A TreeMap keeps the days in ascending date order, whatever order the caller passed them
        // in.
        SortedMap<LocalDate, List<PagamentoLoteIntegracaoDTO>> lotesPorDia = new TreeMap<>();
        if (diasSelecionados.isEmpty()) {
            return lotesPorDia;
        }
        // Each selected day is seeded with an empty list so that days without lots still appear as
        // keys, and a day passed twice ends up as a single key.
        diasSelecionados.forEach(dia -> lotesPorDia.put(dia, new ArrayList<>()));
        // Each returned lot is appended to the list of its own movement date. For example, days
        // [3rd, 1st] with one lot on the 1st give {1st: [lot], 3rd: []}.
        pagamentoLoteRepository.findIntegracaoByEntidadeAndDatas(contextService.getEntidadePrincipal(), diasSelecionados)
                .forEach(lote -> lotesPorDia.get(lote.getDataMovimento()).add(lote));
        return lotesPorDia;
    }

    /**
     * Only a closed lot is reopened, and only while its movement day is not integrated into
     * accounting.
     */
    @Transactional
    public void reabrirLote(Long entidade, Long exercicio, Long lote) {
        // The situation is checked before the movement date, so an open lot is refused with the
        // not-closed message even when its day would also fail validation.
        PagamentoLote pagamentoLote = findByPagamentoLote(entidade, exercicio, lote);
        if (!SituacaoPagamentoLote.FECHADO.equals(pagamentoLote.getSituacao())) {
            throw new EloValidationException(String.format("Lote %d/%d não está fechado.", lote, exercicio));
        }
        validaDataMovimentacaoService.validaMesEDia(entidade, pagamentoLote.getDataMovimento());
        // Only the situation changes; the lot's lines and payments stay as they were.
        pagamentoLote.setSituacao(SituacaoPagamentoLote.ABERTO);
        save(pagamentoLote, null);
    }

    @Transactional
    public void fecharLote(Long entidade, Long exercicio, Long lote) {
        fecharLote(findByPagamentoLote(entidade, exercicio, lote));
    }

    /**
     * A lot still holding validated lines that were not written off cannot be closed.
     */
    @Transactional
    public PagamentoLote fecharLote(PagamentoLote pagamentoLote) {
        // The lot's own state check runs before the count of VALIDADO lines, so a lot that fails
        // that check never reaches the query.
        pagamentoLote.verificaSituacaoLote();
        PagamentoLoteId id = pagamentoLote.getId();
        // A single validated line (count 1) is enough to block closing, and lines in any other
        // classification are not counted.
        if (baixaAutomaticaDetalheRepository.countByLoteAndSituacao(id.getEntidade(), id.getExercicio(), id.getLote(),
                ClassificacaoTipoMensagem.VALIDADO) > 0) {
            throw new EloValidationException(String.format("Lote %d/%d possui sequências validadas pendentes de baixa.",
                    id.getLote(), id.getExercicio()));
        }
        pagamentoLote.setSituacao(SituacaoPagamentoLote.FECHADO);
        return save(pagamentoLote, null);
    }

    /**
     * An open lot is removed with its lines, unless a payment was already generated from it.
     */
    @Transactional
    public void removerLote(Long entidade, Long exercicio, Long lote) {
        // Removal follows a fixed order: the state check, then the no-payments check, then the
        // detail lines are deleted before the lot itself, so no line is left pointing at a deleted
        // lot.
        PagamentoLote pagamentoLote = findByPagamentoLote(entidade, exercicio, lote);
        pagamentoLote.verificaSituacaoLote();
        if (!pagamentoRepository.findByLoteId(pagamentoLote.getId()).isEmpty()) {
            throw new EloValidationException(String.format("Lote %d/%d possui pagamentos gerados e não pode ser removido.", lote, exercicio));
        }
        baixaAutomaticaDetalheRepository.deleteAll(baixaAutomaticaDetalheRepository.findByPagamentoLote(pagamentoLote));
        delete(pagamentoLote, null);
    }

    /**
     * Creates an open lot of the main entidade from a bank return file; each payment of the file
     * becomes a line IMPORTADO, to be verified before the write-off. See LeitorArquivoRetornoPagamento
     * for the layouts read.
     */
    @Transactional
    public AiseImportacaoArquivoRetornoPagamentoResultDTO importarArquivoRetorno(ImportacaoArquivoRetornoPagamentoDTO dto, byte[] arquivo) {
        // Convênio and movement date are checked before the file is read, so a request missing
        // either one never parses the bytes.
        if (Objects.isNull(dto.getConvenio())) {
            throw new EloValidationException("O convênio do arquivo de retorno é obrigatório.");
        }
        if (Objects.isNull(dto.getDataMovimento())) {
            throw new EloValidationException("A data de movimento do lote é obrigatória.");
        }
        Convenio convenio = convenioService.findById(dto.getConvenio())
                .orElseThrow(() -> new EloValidationException(String.format("Convênio %d não encontrado.", dto.getConvenio())));
        Long entidade = contextService.getEntidadePrincipal();
        validaDataMovimentacaoService.validaMesEDia(entidade, dto.getDataMovimento());

        // The file is parsed once. Its records drive the lot's count and the detail lines, and its
        // inconsistencies are passed back as they are in the result.
        LeitorArquivoRetornoPagamento.Resultado leitura = LeitorArquivoRetornoPagamento.ler(dto.getTipoArquivo(), arquivo);

        PagamentoLote pagamentoLote = new PagamentoLote();
        // Unlike the manual lot, the exercício comes from the context's current exercício rather
        // than from the request, and the lot number is left null.
        pagamentoLote.setId(PagamentoLoteId.of(entidade, contextService.getExercicioAtual(), null));
        pagamentoLote.setDataLote(contextService.getDataAtual());
        pagamentoLote.setDataMovimento(dto.getDataMovimento());
        pagamentoLote.setDataCredito(Optional.ofNullable(dto.getDataCredito()).orElse(dto.getDataMovimento()));
        pagamentoLote.setSituacao(SituacaoPagamentoLote.ABERTO);
        pagamentoLote.setTipo(TipoPagamentoLote.ARQUIVO);
        pagamentoLote.setTipoArquivo(dto.getTipoArquivo());
        pagamentoLote.setConvenio(convenio);
        pagamentoLote.setContaBancaria(convenio.getContaBancaria());
        pagamentoLote.setBanco(convenio.getBanco());
        pagamentoLote.setArquivoRetorno(Boolean.TRUE);
        pagamentoLote.setLoteManual(Boolean.FALSE);
        // numeroBaixas counts the parsed records, which equals the number of lines written below.
        pagamentoLote.setNumeroBaixas((long) leitura.getRegistros().size());
        // StringUtils.left keeps at most the first 255 characters and returns null for a null
        // name.
        pagamentoLote.setNomeArquivo(StringUtils.left(dto.getNomeArquivo(), 255));
        pagamentoLote.setObservacao(dto.getObservacao());
        PagamentoLote loteSalvo = save(pagamentoLote, null);

        // The IMPORTADO message type is fetched once and shared by every line.
        TipoMensagem importado = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.IMPORTADO);
        // Sequences start at 1 in file order through the pre-increment, so the final value of
        // sequencia equals the number of lines. A file with no records gives 0 lines and a zero
        // total.
        long sequencia = 0;
        BigDecimal valorTotal = BigDecimal.ZERO;
        for (LeitorArquivoRetornoPagamento.Registro registro : leitura.getRegistros()) {
            BaixaAutomaticaDetalhe detalhe = new BaixaAutomaticaDetalhe();
            // The line key reuses the entidade, exercício and lot number of the lot that save
            // returned.
            detalhe.setId(BaixaAutomaticaDetalheId.of(entidade, loteSalvo.getId().getExercicio(), loteSalvo.getId().getLote(), ++sequencia));
            detalhe.setPagamentoLote(loteSalvo);
            detalhe.setDetalhe(registro.getDetalhe());
            detalhe.setNossoNumero(registro.getNossoNumero());
            detalhe.setSituacao(ClassificacaoTipoMensagem.IMPORTADO);
            detalhe.setTipoMensagem(importado);
            detalhe.setMensagem(TipoMensagemEnum.IMPORTADO.getDescricao());
            detalhe.setConvenio(convenio);
            detalhe.setContaBancaria(convenio.getContaBancaria());
            detalhe.setBanco(convenio.getBanco());
            detalhe.setTipoOperacao(TipoOperacaoDebito.NENHUMA_OPERACAO);
            detalhe.setDataVencimento(registro.getDataVencimento());
            // A payment date missing from the record falls back to the lot's movement date, and a
            // missing credit date falls back to the lot's credit date. The two flags record
            // whether each date came from the file.
            detalhe.setDataPagamento(Optional.ofNullable(registro.getDataPagamento()).orElse(dto.getDataMovimento()));
            detalhe.setDataPagamentoArquivo(Objects.nonNull(registro.getDataPagamento()));
            detalhe.setDataCredito(Optional.ofNullable(registro.getDataCredito()).orElse(loteSalvo.getDataCredito()));
            detalhe.setDataCreditoArquivo(Objects.nonNull(registro.getDataCredito()));
            detalhe.setAnoMovimento(registro.getAnoMovimento());
            detalhe.setMesMovimento(registro.getMesMovimento());
            detalhe.setValorPago(registro.getValorPago());
            // valorPagoPrincipal starts out equal to the paid value.
            detalhe.setValorPagoPrincipal(registro.getValorPago());
            baixaAutomaticaDetalheRepository.save(detalhe);
            // BigDecimal.add keeps the exact sum; for example, 10.50 and 2.25 total 12.75.
            valorTotal = valorTotal.add(registro.getValorPago());
        }

        AiseImportacaoArquivoRetornoPagamentoResultDTO resultado = new AiseImportacaoArquivoRetornoPagamentoResultDTO();
        resultado.setEntidade(entidade);
        resultado.setExercicio(loteSalvo.getId().getExercicio());
        resultado.setLote(loteSalvo.getId().getLote());
        resultado.setQuantidadeRegistros(sequencia);
        resultado.setValorTotal(valorTotal);
        resultado.setInconsistencias(leitura.getInconsistencias());
        return resultado;
    }

    /**
     * The lines of the lot with their classification, as a PDF; null for a lot with no lines.
     */
    @Transactional(readOnly = true)
    public byte[] imprimirConsistenciaArquivoBaixa(Long entidade, Long exercicio, Long lote) {
        PagamentoLote pagamentoLote = findByPagamentoLote(entidade, exercicio, lote);
        // Lines are sorted by their sequence number so the report follows the order of the file.
        List<BaixaAutomaticaDetalheDTO> linhas = baixaAutomaticaDetalheRepository.findByPagamentoLote(pagamentoLote).stream()
                .sorted(Comparator.comparing(linha -> linha.getId().getSequenciaArquivo()))
                .map(BaixaAutomaticaDetalheDTO::of)
                .collect(Collectors.toList());
        if (linhas.isEmpty()) {
            // A lot with no lines yields null instead of a report.
            return null;
        }
        Map<String, Object> parametros = new LinkedHashMap<>();
        parametros.put("LOTE", String.format("%d/%d", lote, exercicio));
        parametros.put("DATA_MOVIMENTO", pagamentoLote.getDataMovimento());
        // A null situation or convênio becomes an empty string, so the report gets a value for
        // every parameter.
        parametros.put("SITUACAO", Optional.ofNullable(pagamentoLote.getSituacao()).map(Enum::name).orElse(""));
        parametros.put("CONVENIO", Optional.ofNullable(pagamentoLote.getConvenio()).map(Convenio::getDescricao).orElse(""));
        ReportDatasource datasource = ReportDatasource.builder()
                .add(ReportDatasource.MAIN, DatasetLoaders.fromRecords(linhas, BaixaAutomaticaDetalheDTO.class))
                .params(parametros)
                .build();
        // The report is the Jasper template filled from the sorted lines and the parameters,
        // exported as PDF bytes.
        return EloReportFactory.jasper()
                .reportFile(reportFileResolverFactory.fromFile(RELATORIO_CONSISTENCIA_BAIXA))
                .setReportDatasource(datasource)
                .build()
                .exportToPdf();
    }
}
