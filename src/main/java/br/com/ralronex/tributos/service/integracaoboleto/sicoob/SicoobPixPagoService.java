/*
 * Imports Pix payments received through the Sicoob API and turns them into automatic write-off
 * entries (BaixaAutomaticaDetalhe) grouped under an open PIX payment batch (PagamentoLote). Two
 * entry points feed the same pipeline: importarPixPago pulls every page of a day's payments over
 * HTTPS with a client certificate, while processarPixPagosWebHook receives a JSON payload pushed
 * by the bank. Both convert each pix through processarPixPagos, find or create the batch for the
 * reference date, then number and save the entries in order. Every run records an
 * IntegracaoPixPagoLog with per-pix details, saved in its own transaction whether the run succeeds
 * or fails. togglePixBoletoPagoWebhook registers or removes the bank-side webhook.
 */
package br.com.ralronex.tributos.service.integracaoboleto.sicoob;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.MovimentacaoDiariaId;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.ParametroPix;
import br.com.ralronex.tributos.domain.TipoArquivoRetornoPagamento;
import br.com.ralronex.tributos.domain.TipoOperacaoDebito;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoPixPagoDetalhe;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoPixPagoLog;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalheId;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.pagamento.SituacaoPagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.TipoPagamentoLote;
import br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum;
import br.com.ralronex.tributos.dto.pagamento.ImportacaoPixPagoResultadoDTO;
import br.com.ralronex.tributos.dto.pix.sicoob.SicoobPixPago;
import br.com.ralronex.tributos.dto.pix.sicoob.SicoobPixPagoPaginacao;
import br.com.ralronex.tributos.dto.pix.sicoob.SicoobPixPagoResponse;
import br.com.ralronex.tributos.repository.ParametroPixRepository;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoPixPagoLogRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.BaixaAutomaticaDetalheService;
import br.com.ralronex.tributos.service.BloquetoService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.PagamentoLoteService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.TipoMensagemService;
import br.com.ralronex.tributos.service.ValidaDataMovimentacaoService;
import br.com.ralronex.tributos.service.impl.exception.ParametroNaoEncontradoException;
import br.com.ralronex.tributos.util.AmbienteUtils;
import br.com.ralronex.tributos.util.RestTemplateUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

@Service
@AllArgsConstructor
@Slf4j
public class SicoobPixPagoService implements PixPagoService {

  /**
   * The colons are written as %3A already encoded because buildUrl calls build(true), which treats
   * the query values as encoded and would not escape them.
   */
  private static final DateTimeFormatter FORMATO_DATA_HORA_API = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH'%3A'mm'%3A'ss'Z'");
  /**
   * Used only for the generated batch file name, combining the reference date with the current
   * clock time.
   */
  private static final DateTimeFormatter FORMATO_NOME_ARQUIVO = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");

  private final AutenticacaoSicoobService autenticacaoSicoobService;
  private final PagamentoLoteService pagamentoLoteService;
  private final ContextService contextService;
  private final ValidaDataMovimentacaoService validaDataMovimentacaoService;
  private final BloquetoService boletoService;
  private final BaixaAutomaticaDetalheService baixaAutomaticaDetalheService;
  private final ParametroGeralService parametroGeralService;
  private final ParametroPixRepository parametroPixRepository;
  private final TipoMensagemService tipoMensagemService;
  private final IntegracaoPixPagoLogRepository integracaoPixPagoLogRepository;
  private final PlatformTransactionManager transactionManager;
  /**
   * Every log save runs in a new transaction, so the log is committed even when the caller's
   * transaction is rolled back by the rethrown exception.
   */
  private final TransactionDefinition transactionDefinition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
  private final ObjectMapper objectMapper;
  private final ConfigurableEnvironment environment;

  @Override
  public Boolean accept(final Convenio convenio) {
    // Selects this implementation for agreements whose bank id is the Sicoob code.
    return Banco.CODIGO_SICOOB.equals(convenio.getBanco().getId());
  }

  @Override
  public ImportacaoPixPagoResultadoDTO importarPixPago(final Convenio convenio, final LocalDate dataReferencia) {
    final Long entidade = contextService.getEntidadePrincipal();

    final ImportacaoPixPagoResultadoDTO resultado = new ImportacaoPixPagoResultadoDTO();
    final IntegracaoPixPagoLog log = buildLog(convenio, dataReferencia);

    try {

      final SicoobPixPagoResponse response = getPixPagos(dataReferencia, entidade);
      final SicoobPixPagoPaginacao paginacao = response.getParametros().getPaginacao();
      // The total item count reported by the API, not the number of write-offs, is stored as the
      // registered quantity.
      log.setQuantidadeRegistros(paginacao.getQuantidadeTotalDeItens());

      if (paginacao.getQuantidadeTotalDeItens().equals(0)) {
        resultado.setPossuiRegistros(Boolean.FALSE);
        return resultado;
      }

      final List<BaixaAutomaticaDetalhe> itensGerados = new ArrayList<>();
      itensGerados.addAll(processarPixPagos(response.getPix(), log));

      // Page 0 was already fetched above, so the loop asks for pages 1 to totalPaginas minus 1;
      // with 3 pages it requests pages 1 and 2.
      if (paginacao.getQuantidadeDePaginas() > 1) {
        final Integer totalPaginas = paginacao.getQuantidadeDePaginas();
        Integer pagina = 1;
        while (pagina < totalPaginas) {
          final SicoobPixPagoResponse respostaPagina = getPixPagos(dataReferencia, pagina++, entidade);
          itensGerados.addAll(processarPixPagos(respostaPagina.getPix(), log));
        }
      }

      // False when every pix was skipped as unknown or already imported, even though the bank
      // returned items.
      resultado.setPossuiRegistros(!itensGerados.isEmpty());
      log.setQuantidadeBaixasGeradas(itensGerados.size());

      if (!itensGerados.isEmpty()) {
        // The batch and the movement date check are reached only when there is something to save,
        // so a day with nothing new never creates a batch.
        final PagamentoLote lote = getPagamentoLote(convenio, dataReferencia, entidade, resultado);
        resultado.setDadosLote(lote.getId());

        // Seeds the counter with the highest sequence already used in this batch, so new entries
        // continue after existing ones when an open batch is reused.
        final AtomicLong sequencia = new AtomicLong(baixaAutomaticaDetalheService.getUltimaSequenciaLote(lote.getId()));
        salvarItensGerados(itensGerados, lote, sequencia);
      }

    } catch (final Exception e) {
      // Message plus full stack trace go into the log; the exception is then rethrown unchanged so
      // the caller still sees the failure.
      final String mensagemErro = String.format("%s%n%s", e.getMessage(), ExceptionUtils.getStackTrace(e));
      log.setErro(mensagemErro);
      throw e;
    } finally {
      saveLog(log);
    }

    return resultado;
  }

  /**
   * Completes each entry with the batch's key, dates, account, agreement and bank before saving
   * it, then adds the number saved to the batch's write-off count.
   */
  private void salvarItensGerados(final List<BaixaAutomaticaDetalhe> itensGerados, final PagamentoLote lote,
                                  final AtomicLong sequencia) {
    itensGerados.forEach(baixaAutomaticaDetalhe -> {
      final BaixaAutomaticaDetalheId id = new BaixaAutomaticaDetalheId();

      // incrementAndGet yields last plus one; with a last sequence of 5 and three entries they
      // receive 6, 7 and 8.
      id.setSequenciaArquivo(sequencia.incrementAndGet());
      id.setLote(lote.getId().getLote());
      id.setEntidade(lote.getId().getEntidade());
      id.setExercicio(lote.getId().getExercicio());

      baixaAutomaticaDetalhe.setId(id);
      baixaAutomaticaDetalhe.setPagamentoLote(lote);
      baixaAutomaticaDetalhe.setDataCredito(lote.getDataCredito());
      // The payment date comes from the batch movement date, which is the reference date for a new
      // batch, not from the pix timestamp.
      baixaAutomaticaDetalhe.setDataPagamento(lote.getDataMovimento());
      baixaAutomaticaDetalhe.setContaBancaria(lote.getContaBancaria());
      baixaAutomaticaDetalhe.setConvenio(lote.getConvenio());
      baixaAutomaticaDetalhe.setBanco(lote.getBanco());

      baixaAutomaticaDetalheService.save(baixaAutomaticaDetalhe, null);
    });

    // A batch whose count is null is treated as 0, so 0 plus three entries gives 3.
    final Long numeroBaixasAtual = Optional.ofNullable(lote.getNumeroBaixas()).orElse(0L);
    lote.setNumeroBaixas(numeroBaixasAtual + itensGerados.size());
  }

  /**
   * Errors while saving the log are only logged and not rethrown, so a failed log save does not
   * replace the import's own result or exception.
   */
  private void saveLog(final IntegracaoPixPagoLog integracaoPixPagoLog) {
    new TransactionTemplate(transactionManager, transactionDefinition)
      .execute(status -> {
        try {
          return integracaoPixPagoLogRepository.save(integracaoPixPagoLog);
        } catch (final Exception e) {
          log.error(e.getMessage(), e);
          return null;
        }
      });
  }

  /**
   * Maps each pix to a new write-off entry, or to null when it must be skipped; the nulls are
   * filtered out. Every pix, skipped or not, adds a detail row to the shared log, so the log shows
   * why each one was or was not imported.
   */
  private List<BaixaAutomaticaDetalhe> processarPixPagos(final List<SicoobPixPago> pixPagos, final IntegracaoPixPagoLog log) {

    // Looked up once per call and shared by all entries built from this list.
    final TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.IMPORTADO);

    return pixPagos
      .stream()
      .map(pix -> {

        final IntegracaoPixPagoDetalhe detalhe = new IntegracaoPixPagoDetalhe();
        detalhe.setTxid(pix.getTxid());
        detalhe.setE2eid(pix.getEndToEndId());
        log.getDetalhes().add(detalhe);

        // The pix txid is the link back to the charge; a pix with no matching boleto is recorded
        // and skipped.
        final Optional<Bloqueto> boleto = boletoService.findByTxid(pix.getTxid());
        if (boleto.isEmpty()) {
          detalhe.setObservacao("Boleto não encontrado.");
          return null;
        }

        detalhe.setBoleto(boleto.get().getBloqueto());
        detalhe.setExercicioboleto(boleto.get().getExercicioBloqueto());
        detalhe.setEntidade(boleto.get().getEntidade());

        // Only checks entries already persisted for this boleto; a match is recorded as already
        // imported and skipped.
        if (baixaAutomaticaDetalheService.existsByBoleto(boleto.get())) {
          detalhe.setObservacao("Boleto já importado.");
          return null;
        }

        detalhe.setObservacao("Boleto importado corretamente.");

        final BaixaAutomaticaDetalhe baixaAutomaticaDetalhe = new BaixaAutomaticaDetalhe();

        baixaAutomaticaDetalhe.setBoleto(boleto.get());
        baixaAutomaticaDetalhe.setNossoNumero(boleto.get().getNossoNumero());

        baixaAutomaticaDetalhe.setSituacao(ClassificacaoTipoMensagem.IMPORTADO);
        baixaAutomaticaDetalhe.setMensagem(TipoMensagemEnum.IMPORTADO.getDescricao());
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);

        baixaAutomaticaDetalhe.setDataVencimento(boleto.get().getDataVencimento());
        baixaAutomaticaDetalhe.setDataCreditoArquivo(false);
        baixaAutomaticaDetalhe.setDataPagamentoArquivo(false);
        baixaAutomaticaDetalhe.setDiferencaEmValor(false);
        baixaAutomaticaDetalhe.setDiferencaMaxima(BigDecimal.ZERO);
        baixaAutomaticaDetalhe.setAlterado(false);
        baixaAutomaticaDetalhe.setDescontoConcedido(false);
        baixaAutomaticaDetalhe.setCreditoConcedido(false);

        // The face value is set to zero while the whole paid amount is booked as principal, with
        // interest and fine at zero.
        baixaAutomaticaDetalhe.setValor(BigDecimal.ZERO);
        // The pix value is parsed into a BigDecimal; a value that is not numeric throws
        // NumberFormatException and fails the whole run.
        baixaAutomaticaDetalhe.setValorPago(new BigDecimal(pix.getValor()));

        baixaAutomaticaDetalhe.setValorPagoPrincipal(new BigDecimal(pix.getValor()));
        baixaAutomaticaDetalhe.setValorPagoJuros(BigDecimal.ZERO);
        baixaAutomaticaDetalhe.setValorPagoMulta(BigDecimal.ZERO);

        baixaAutomaticaDetalhe.setTipoOperacao(TipoOperacaoDebito.NENHUMA_OPERACAO);


        return baixaAutomaticaDetalhe;

      })
      .filter(Objects::nonNull)
      .collect(Collectors.toList());
  }

  /**
   * Starts the log with the agreement, reference date, current user and current time; counts,
   * details and errors are added later by the caller.
   */
  private IntegracaoPixPagoLog buildLog(final Convenio convenio, final LocalDate dataReferencia) {
    final IntegracaoPixPagoLog log = new IntegracaoPixPagoLog();
    log.setConvenio(convenio.getId());
    log.setDataIntegracao(LocalDateTime.now());
    log.setDataReferencia(dataReferencia);
    log.setUsuario(SecurityUtils.getUserName());
    return log;
  }

  /**
   * Validates that the reference date is open for movement, then reuses an open batch for the same
   * agreement and date or creates a new one. The DTO's loteNovo flag records which case happened.
   */
  private PagamentoLote getPagamentoLote(final Convenio convenio, final LocalDate dataReferencia, final Long entidade,
                                         final ImportacaoPixPagoResultadoDTO resultado) {
    validaMovimentacao(entidade, dataReferencia);
    final Optional<PagamentoLote> loteJaExistente = pagamentoLoteService.findAbertoByConvenioAndData(convenio, dataReferencia);
    resultado.setLoteNovo(loteJaExistente.isEmpty());
    return loteJaExistente.orElseGet(() -> createPagamentoLote(convenio, entidade, dataReferencia));
  }

  private void validaMovimentacao(final Long entidade, final LocalDate dataReferencia) {
    final MovimentacaoDiariaId movimentacaoDiariaId = new MovimentacaoDiariaId();
    movimentacaoDiariaId.setEntidade(entidade);
    movimentacaoDiariaId.setData(dataReferencia);
    // Expected to reject a closed movement date before any batch is touched; its exception
    // propagates to the caller's catch.
    validaDataMovimentacaoService.verificaMovimentacaoDiaria(movimentacaoDiariaId);
  }

  private PagamentoLote createPagamentoLote(final Convenio convenio, final Long entidade,
                                            final LocalDate dataReferencia) {

    // The exercise comes from the current context, not from the reference date.
    final Long exercicio = contextService.getExercicioAtual();

    final PagamentoLoteId id = new PagamentoLoteId();
    id.setEntidade(entidade);
    id.setExercicio(exercicio);

    final PagamentoLote pagamentoLote = new PagamentoLote();
    pagamentoLote.setId(id);
    // The batch date is today, while movement and credit dates are the reference date being
    // imported.
    pagamentoLote.setDataLote(LocalDate.now());
    pagamentoLote.setDataMovimento(dataReferencia);
    pagamentoLote.setDataCredito(dataReferencia);
    pagamentoLote.setSituacao(SituacaoPagamentoLote.ABERTO);
    pagamentoLote.setTipo(TipoPagamentoLote.PIX);

    pagamentoLote.setConvenio(convenio);
    pagamentoLote.setContaBancaria(convenio.getContaBancaria());
    pagamentoLote.setBanco(convenio.getBanco());
    pagamentoLote.setArquivoRetorno(Boolean.FALSE);
    pagamentoLote.setLoteManual(Boolean.FALSE);
    pagamentoLote.setNumeroBaixas(0L);
    pagamentoLote.setTipoArquivo(TipoArquivoRetornoPagamento.RETORNO_PIX);
    pagamentoLote.setObservacao("Lote gerado pela importação de pix");
    final LocalDateTime now = LocalDateTime.now();
    // Uses the reference date with the current hour, minute and second, so two batches made for
    // the same agreement and day at different times get different names.
    final LocalDateTime dataReferenciaComHoraAtual = dataReferencia.atTime(now.getHour(), now.getMinute(), now.getSecond());
    pagamentoLote.setNomeArquivo(String.format("importacao_pix_%d_%s",
      convenio.getConvenio(),
      FORMATO_NOME_ARQUIVO.format(dataReferenciaComHoraAtual))
    );

    return pagamentoLoteService.save(pagamentoLote, null);
  }

  /**
   * Convenience overload for the first page, which is numbered 0.
   */
  private SicoobPixPagoResponse getPixPagos(final LocalDate data, final Long entidade) {
    return getPixPagos(data, 0, entidade);
  }

  /**
   * Each page request reloads the entity's Pix parameters and certificate and requests a fresh
   * access token before calling the API. A missing parameter record leaves certificate and
   * password null, which are passed on as is.
   */
  private SicoobPixPagoResponse getPixPagos(final LocalDate data, final Integer page, final Long entidade) {

    final ParametroPix parametroPix = getParametroPixByEntidade(entidade);
    final byte[] certificado = getCertificadoByParametroPix(parametroPix);
    final String senhaCertificado = getSenhaCertificadoByParametroPix(parametroPix);

    final HttpHeaders headers = buildHeaders(
      getAccessTokenByCertificadoESenha(certificado, senhaCertificado),
      getParametro(ParametroGeralEnum.BOLETO_SICOOB_OAUTH_CLIENTID));
    // The URL limits the search to the whole reference day and 100 items per page.
    final URI url = buildUrl(data, page);

    log.debug("Buscando os pix pagos na url {}.", url);

    return getRestTemplate(certificado, senhaCertificado)
      .exchange(url,
        HttpMethod.GET,
        new HttpEntity<>(null, headers),
        SicoobPixPagoResponse.class)
      .getBody();
  }

  private HttpHeaders buildHeaders(final String token, final String clientId) {
    final HttpHeaders headers = new HttpHeaders();
    // The bearer token and client id are sent as custom headers on every call, including the
    // webhook calls.
    headers.add("authorization", String.format("Bearer %s", token));
    headers.add("client_id", clientId);
    headers.setContentType(MediaType.APPLICATION_JSON);
    return headers;
  }

  private URI buildUrl(final LocalDate data, final Integer pagina) {
    final String baseUrl = getParametro(ParametroGeralEnum.BOLETO_SICOOB_API_PIX_PAGO_URL);
    // build(true) keeps the already encoded time values intact; the base URL comes from a general
    // parameter and must be an http or https URL for fromHttpUrl to accept it.
    return UriComponentsBuilder
      .fromHttpUrl(baseUrl)
      .path("/pix")
      .queryParam("paginacao.paginaAtual", pagina)
      .queryParam("paginacao.itensPorPagina", 100)
      .queryParam("inicio", localDateTimeToString(data.atStartOfDay()))
      .queryParam("fim", localDateTimeToString(data.atTime(23, 59, 59)))
      .build(true)
      .toUri();
  }

  /**
   * Reads a general parameter of the tax module; a null or empty value is reported through
   * ParametroNaoEncontradoException, which is caught here and rethrown as a RestException with
   * status 500.
   */
  private String getParametro(final ParametroGeralEnum parametroGeralEnum) {
    try {
      final String parametroInformado = parametroGeralService.getParamValueAsString(parametroGeralEnum, ModuloEnum.MODULO_TRIBUTARIO.getValue());
      if (Objects.isNull(parametroInformado) || StringUtils.isEmpty(parametroInformado)) {
        throw new ParametroNaoEncontradoException(parametroGeralEnum.getDescricao());
      }
      return parametroInformado;
    } catch (final ParametroNaoEncontradoException e) {
      throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
    }
  }

  private String localDateTimeToString(final LocalDateTime data) {
    return FORMATO_DATA_HORA_API.format(data);
  }

  @Override
  public List<BaixaAutomaticaDetalhe> processarPixPagosWebHook(JsonNode pixPagos, Convenio convenio,
      IntegracaoPixPagoLog log) {
    if (!Boolean.TRUE.equals(convenio.getUtilizaPix())
        || !Banco.CODIGO_SICOOB.equals(convenio.getBanco().getId())) {
      throw new EloValidationException(String.format("Banco %s com convênio %d não possui PIX",
          convenio.getBanco().getDescricao(),
          convenio.getId()));
    }

    final Long entidade = contextService.getEntidadePrincipal();

    // The payload is converted to the same SicoobPixPago type used by the pull import, so
    // processarPixPagos handles both sources.
    final List<SicoobPixPago> sicoobPixPagos = SicoobPixPago.to(pixPagos, objectMapper);
    final LocalDate dataReferencia = getDataReferencia(sicoobPixPagos);

    log.setDataReferencia(dataReferencia);
    // Here the registered quantity is the number of pix in the payload.
    log.setQuantidadeRegistros(sicoobPixPagos.size());

    final List<BaixaAutomaticaDetalhe> baixaAutomaticaDetalhes = new ArrayList<>();

    try {
      baixaAutomaticaDetalhes.addAll(processarPixPagos(sicoobPixPagos, log));

      if (!baixaAutomaticaDetalhes.isEmpty()) {
        // A throwaway result DTO is passed because only the batch is needed; the loteNovo flag is
        // discarded.
        final PagamentoLote lote = getPagamentoLote(convenio, dataReferencia, entidade, new ImportacaoPixPagoResultadoDTO());
        final AtomicLong sequencia = new AtomicLong(baixaAutomaticaDetalheService.getUltimaSequenciaLote(lote.getId()));
        salvarItensGerados(baixaAutomaticaDetalhes, lote, sequencia);

        log.setQuantidadeBaixasGeradas(baixaAutomaticaDetalhes.size());
      }

    } catch (final Exception e) {
      // Same error handling as the pull import: record message and stack trace, rethrow, and
      // always save the log in finally.
      final String mensagemErro = String.format("%s%n%s", e.getMessage(), ExceptionUtils.getStackTrace(e));
      log.setErro(mensagemErro);
      throw e;
    } finally {
      saveLog(log);
    }

    return baixaAutomaticaDetalhes;
  }

  @Override
  public void togglePixBoletoPagoWebhook(Convenio convenio) {
    final ParametroPix parametroPix = getParametroPixByEntidade(convenio.getEntidade());
    final byte[] certificado = getCertificadoByParametroPix(parametroPix);
    final String senhaCertificado = getSenhaCertificadoByParametroPix(parametroPix);

    boolean status = !convenio.getWebhookPixAtivo();
    if (status) {
      activatePixWebhook(convenio, certificado, senhaCertificado);
    } else {

      deactivatePixWebhook(convenio, certificado, senhaCertificado);
    }
  }

  /**
   * Takes the date part of the first pix's horario, parsed with a millisecond pattern ending in a
   * literal Z; an empty list raises a validation error, and any other timestamp shape raises
   * DateTimeParseException.
   */
  private LocalDate getDataReferencia(final List<SicoobPixPago> sicoobPixPagos) {
    final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    return LocalDate.parse(sicoobPixPagos.stream()
        .findFirst()
        .map(SicoobPixPago::getHorario)
        .orElseThrow(() -> new EloValidationException("Não foi encontrado data do pix")), formatter);
  }

  private ParametroPix getParametroPixByEntidade(final Long entidade) {
    return parametroPixRepository.getByEntidade(entidade);

  }

  private byte[] getCertificadoByParametroPix(final ParametroPix parametroPix) {
    // Returns null when the entity has no Pix parameter record instead of failing here.
    return Optional.ofNullable(parametroPix)
        .map(ParametroPix::getCertificadoSicoob)
        .orElse(null);
  }

  private String getSenhaCertificadoByParametroPix(final ParametroPix parametroPix) {
    return Optional.ofNullable(parametroPix)
        .map(ParametroPix::getSenhaCertificadoSicoob)
        .orElse(null);
  }

  /**
   * Builds a RestTemplate that presents the client certificate; any keystore or TLS setup error
   * becomes a RestException with status 500.
   */
  private RestTemplate getRestTemplate(final byte[] certificado, final String senhaCertificado) {
    try {
      return RestTemplateUtils.getRestTemplateComCertificado(certificado, senhaCertificado);
    } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException
             | UnrecoverableKeyException | KeyManagementException e) {
      throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
    }
  }

  private String getAccessTokenByCertificadoESenha(final byte[] certificado, final String senhaCertificado) {
    return autenticacaoSicoobService.getAccessToken(certificado, senhaCertificado);
  }

  /**
   * The agreement's Pix key is appended as the last path segment of the configured webhook base
   * URL.
   */
  private URI buildWebhookURI(final Convenio convenio) {
    final String baseUrl = getParametro(ParametroGeralEnum.BOLETO_SICOOB_API_PIX_WEBHOOK);
    return UriComponentsBuilder
      .fromHttpUrl(baseUrl)
      .path("/" + convenio.getChavePix())
      .build()
      .toUri();
  }

  private void activatePixWebhook(final Convenio convenio, final byte[] certificado, final String senhaCertificado) {
    final HttpHeaders headers = buildHeaders(
      getAccessTokenByCertificadoESenha(certificado, senhaCertificado),
      getParametro(ParametroGeralEnum.BOLETO_SICOOB_OAUTH_CLIENTID));

    // The callback address is this application's current base URL plus the Pix webhook path for
    // this agreement's id.
    HashMap<String, String> body = new HashMap<>();
    body.put("webhookUrl", String.format("%s/api/integracao-boleto/%d/webhook/pix",
        AmbienteUtils.getCurrentURL(environment),
        convenio.getId()));

    // The PUT response body is not used; an HTTP error status propagates to the caller.
    getRestTemplate(certificado, senhaCertificado)
      .exchange(buildWebhookURI(convenio),
          HttpMethod.PUT,
          new HttpEntity<>(body, headers),
        SicoobPixPagoResponse.class);
  }

  private void deactivatePixWebhook(final Convenio convenio, final byte[] certificado, final String senhaCertificado) {
    final HttpHeaders headers = buildHeaders(
      getAccessTokenByCertificadoESenha(certificado, senhaCertificado),
      getParametro(ParametroGeralEnum.BOLETO_SICOOB_OAUTH_CLIENTID));

    // Errors from the DELETE call are discarded, so this method returns normally even when the
    // bank rejects the removal.
    try {
      getRestTemplate(certificado, senhaCertificado)
          .exchange(buildWebhookURI(convenio),
              HttpMethod.DELETE,
              new HttpEntity<>(null, headers),
            SicoobPixPagoResponse.class);
    } catch (Exception e) {
    }
  }

}
