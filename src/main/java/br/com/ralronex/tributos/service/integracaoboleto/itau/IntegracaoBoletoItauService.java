/*
 * Creates a due-date PIX charge (cobv) with a QR code for a bill, changes an existing charge, and
 * queries whether a charge or a received PIX was paid, all over REST calls that present the
 * entity's client certificate. Each call resolves the base URL and OAuth client data from general
 * parameters, the certificate and its password from the entity's ParametroPix, and an access token
 * through the JWT token service. That token is reused while the token service returns one, and is
 * otherwise fetched with client credentials and stored. The create and change operations record
 * request, response and error in an IntegracaoBoletoPixLog saved in its own transaction; the query
 * writes no log. Remote failures are rethrown as RestException carrying the parsed error text.
 */
package br.com.ralronex.tributos.service.integracaoboleto.itau;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.enumerable.common.SimNao;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.ParametroPix;
import br.com.ralronex.tributos.domain.integracaoboleto.IntegracaoBoletoPixLog;
import br.com.ralronex.tributos.dto.integracaoboleto.ConsultaPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.IntegracaoPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.itau.CodigoBarrasQrCodePixItauDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.itau.GerarQrCodePixItauRequestDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.itau.QrCodePixItauErroDTO;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;
import br.com.ralronex.tributos.enums.integracaoboleto.TipoIntegracaoBoletoPix;
import br.com.ralronex.tributos.repository.ParametroPixRepository;
import br.com.ralronex.tributos.repository.integracaoboleto.IntegracaoBoletoPixLogRepository;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.impl.exception.ParametroNaoEncontradoException;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPix;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoTokenService;
import br.com.ralronex.tributos.util.AmbienteUtils;
import br.com.ralronex.tributos.util.RestTemplateUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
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
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Lombok builds the constructor from the uninitialized final fields only, so transactionDefinition
 * keeps its initializer and the static flow ID is not injected.
 */
@Slf4j
@AllArgsConstructor
@Service
public class IntegracaoBoletoItauService implements IntegracaoPix {

    /**
     * Sent unchanged as the x-itau-flowID header on token, create, change and query requests
     * alike.
     */
    private static String ITAU_FLOW_ID = "f68492aa-81ed-4de2-8447-54ff780717a0";

    private final ObjectMapper mapper;
    private final IntegracaoBoletoPixLogRepository integracaoBoletoPixLogRepository;
    private final PlatformTransactionManager transactionManager;

    /**
     * REQUIRES_NEW makes salvarIntegracaoBoletoPixLog suspend any caller transaction and commit
     * the log on its own, so the log stays stored even when the caller's work rolls back after
     * this service throws.
     */
    private final TransactionDefinition transactionDefinition =
            new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

    private final ParametroGeralService parametroGeralService;
    private final ParametroPixRepository parametroPixRepository;
    /**
     * All registered token services; getTokenService picks the first one whose accept matches the
     * requested type.
     */
    private final List<IntegracaoTokenService> integracaoTokenServices;
    private final ConfigurableEnvironment configurableEnvironment;

    /**
     * Creates the charge with a PUT to {pixUrl}/cobv/{txid}, using a txid generated here, and
     * returns the copy-and-paste QR text plus the txid read back from the response. The log is
     * saved in the finally block, so it is stored both after a normal return and after a thrown
     * exception.
     */
    @Override
    public IntegracaoPixResponseDTO generateQrCodePix(final Bloqueto bloqueto) {
        var integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.GERA_PIX);
        try {
            Validate.notNull(bloqueto, "O boleto é obrigatório para gerar o qrcode do pix.");
            integracaoBoletoPixLog.setBloqueto(bloqueto.getId());

            log.debug("IdBoleto {}: Iniciando processo para login na api", bloqueto.getId());

            // The txid comes from the PIX key of the convenio behind the bill's model, mixed with
            // the current time; it is placed in the URL and the response's own txid is what gets
            // returned.
            var txid = gerarTxid(bloqueto.getModeloBloqueto().getConvenio().getChavePix());
            log.debug("IdBoleto {}: gerou o txId", bloqueto.getId());

            var url = String.format("%s/cobv/%s",
                    getParametro(ParametroGeralEnum.BOLETO_ITAU_API_PIX_URL),
                    txid);

            log.debug("idBoleto {}: criouUrl", bloqueto.getId());

            // Certificate and password come from the bill's entity; when the entity has no
            // ParametroPix, both stay null and are passed on as null.
            var parametroPix = parametroPixRepository.getByEntidade(bloqueto.getEntidade());
            log.debug("IdBoleto {}: Buscou o ParametroPix", bloqueto.getId());
            var certificado = Optional.ofNullable(parametroPix).map(ParametroPix::getCertificadoItau).orElse(null);
            var senhaCertificado = Optional.ofNullable(parametroPix).map(ParametroPix::getSenhaCertificadoItau).orElse(null);
            log.debug("IdBoleto {}: Buscou os dados do certificado", bloqueto.getId());

            // The token is resolved before the body and headers are built, and this one token
            // authorizes the request.
            var accessToken = getAccessToken(certificado, senhaCertificado, bloqueto.getId());
            HttpEntity<GerarQrCodePixItauRequestDTO> requestEntity = createHeaders(accessToken, bloqueto);
            var httpMethod = HttpMethod.PUT;

            // The whole HttpEntity is serialized, so headers and body are both recorded, together
            // with method and URL, before the call; a failed call still leaves the request in the
            // log.
            integracaoBoletoPixLog.setJsonRequest(mapper.writeValueAsString(requestEntity));
            integracaoBoletoPixLog.setHttpMethod(httpMethod);
            integracaoBoletoPixLog.setUrlRequest(url);
            log.debug("IdBoleto {}: Montou o corpo da requisição", bloqueto.getId());
            var response = RestTemplateUtils.getRestTemplateComCertificado(certificado, senhaCertificado).exchange(
                    url,
                    httpMethod,
                    requestEntity,
                    JsonNode.class
            ).getBody();
            log.debug("IdBoleto {}: Retornou a requisição", bloqueto.getId());

            integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(response));

            var resultDto = new IntegracaoPixResponseDTO();
            // get returns null for a missing field, so a body without pixCopiaECola or txid ends
            // in a NullPointerException, which the generic catch turns into a 500.
            resultDto.setTextoQrCode(response.get("pixCopiaECola").asText());
            resultDto.setTxid(response.get("txid").asText());
            return resultDto;

        } catch (RestException e) {
            // The exception message is read as the API's JSON error body; when it is not valid
            // JSON, converteErroResposta returns a DTO holding only a title. The original status
            // is kept and the concatenated errors become the new message.
            QrCodePixItauErroDTO dtoErros = converteErroResposta(e.getMessage());
            integracaoBoletoPixLog.setDescricaoErro(dtoErros.getErrosConcatenado());
            integracaoBoletoPixLog.setJsonResponse(e.getMessage());
            throw new RestException(e.getStatus(), dtoErros.getErrosConcatenado(), e);
        } catch (Exception e) {
            // Any other failure, such as JSON serialization or a malformed response, becomes a 500
            // with the original message.
            integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
        } finally {
            log.debug("IdBoleto {}: Começou a salvar o log", bloqueto.getId());
            salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
            log.debug("IdBoleto {}: Terminou de salvar o log", bloqueto.getId());
        }
    }

    /**
     * Builds the create request: body from GerarQrCodePixItauRequestDTO.from(bloqueto) and the
     * same headers as getHttpHeaders, except that the token is passed in instead of being fetched
     * here.
     */
    private HttpEntity<GerarQrCodePixItauRequestDTO> createHeaders(String accessToken, Bloqueto bloqueto) {
        var clientId = getParametro(ParametroGeralEnum.BOLETO_ITAU_OAUTH_CLIENTID);
        log.debug("IdBoleto {}: Buscou o clientId", bloqueto.getId());

        var dto = GerarQrCodePixItauRequestDTO.from(bloqueto);
        log.debug("IdBoleto {}: Montou a requisição", bloqueto.getId());

        var headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        // Only the environment named "oxy" gets a standard Bearer authorization; any other value
        // sends the raw token in x-sandbox-token instead.
        if (AmbienteUtils.getAmbiente(configurableEnvironment).equals("oxy")) {
            headers.set(HttpHeaders.AUTHORIZATION, String.format("Bearer %s", accessToken));
        } else {
            headers.set("x-sandbox-token", accessToken);
        }

        // A fresh random correlation ID is generated per request, so retries and separate calls
        // each carry their own.
        headers.set("x-itau-correlationID", UUID.randomUUID().toString());
        headers.set("x-itau-flowID", ITAU_FLOW_ID);
        headers.set("x-itau-apikey", clientId);

        log.debug("IdBoleto {}: Montou os headers", bloqueto.getId());
        return new HttpEntity<>(dto, headers);
    }

    /**
     * Método para alterar o QRCode do PIX de um boleto já registrado
     *
     * @return {@link IntegracaoBoletoPixLog}
     */
    @Override
    public IntegracaoBoletoPixLog updateCodigoBarrasBoleto(CodigoBarrasQrCodePixItauDTO boleto) throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        // Sends a PATCH to {pixUrl}/cobv/{txid} with the txid already stored on the DTO, so it
        // changes an existing charge instead of creating one. On success the log, with txid and
        // response filled in, is returned to the caller without being saved here; only the two
        // failure paths save it before rethrowing, with the same error shaping as
        // generateQrCodePix.
        var integracaoBoletoPixLog = new IntegracaoBoletoPixLog(TipoIntegracaoBoletoPix.ALTERA_CODIGO_BARRAS_QR_CODE);
        try {
            Validate.notNull(boleto, "O boleto é obrigatório para fazer a alteração");
            integracaoBoletoPixLog.setBloqueto(boleto.getId());

            var txid = boleto.getTxid();
            var url = String.format("%s/cobv/%s",
                    getParametro(ParametroGeralEnum.BOLETO_ITAU_API_PIX_URL),
                    txid);

            var dto = GerarQrCodePixItauRequestDTO.alteracaoQrCodePixItau(boleto);
            var parametroPix = parametroPixRepository.getByEntidade(boleto.getEntidade());
            var certificado = Optional.ofNullable(parametroPix).map(ParametroPix::getCertificadoItau).orElse(null);
            var senhaCertificado = Optional.ofNullable(parametroPix).map(ParametroPix::getSenhaCertificadoItau).orElse(null);

            var httpMethod = HttpMethod.PATCH;
            // getHttpHeaders fetches the token itself, with the same certificate that will carry
            // the PATCH.
            var headers = getHttpHeaders(certificado, senhaCertificado, boleto.getId());

            var requestEntity =
                    new HttpEntity<>(dto, headers);

            integracaoBoletoPixLog.setJsonRequest(mapper.writeValueAsString(requestEntity));
            integracaoBoletoPixLog.setHttpMethod(httpMethod);
            integracaoBoletoPixLog.setUrlRequest(url);
            // Unlike the create path, the txid is recorded on the log, since it is known before
            // the call.
            integracaoBoletoPixLog.setTxid(txid);

            var response = RestTemplateUtils.getRestTemplateComCertificado(certificado, senhaCertificado).exchange(
                    url,
                    httpMethod,
                    requestEntity,
                    JsonNode.class
            ).getBody();

            integracaoBoletoPixLog.setJsonResponse(mapper.writeValueAsString(response));
            // Saving this successful log is left to the caller.
            return integracaoBoletoPixLog;
        } catch (RestException e) {
            QrCodePixItauErroDTO dtoErros = converteErroResposta(e.getMessage());
            integracaoBoletoPixLog.setDescricaoErro(dtoErros.getErrosConcatenado());
            integracaoBoletoPixLog.setJsonResponse(e.getMessage());
            salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
            throw new RestException(e.getStatus(), dtoErros.getErrosConcatenado(), e);
        } catch (Exception e) {
            integracaoBoletoPixLog.setDescricaoErro(e.getMessage());
            salvarIntegracaoBoletoPixLog(integracaoBoletoPixLog);
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
        }
    }

    /**
     * Shared by the change and query paths: JSON content type, a fresh correlation ID, the fixed
     * flow ID, the OAuth client ID as API key, and the token in Authorization or x-sandbox-token
     * depending on the environment. idBoleto only feeds debug logs, so null is accepted.
     */
    private HttpHeaders getHttpHeaders(byte[] certificado, String senhaCertificado, Long idBoleto) throws JsonProcessingException {
        var clientId = getParametro(ParametroGeralEnum.BOLETO_ITAU_OAUTH_CLIENTID);
        var accessToken = getAccessToken(certificado, senhaCertificado, idBoleto);

        var headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("x-itau-correlationID", UUID.randomUUID().toString());
        headers.set("x-itau-flowID", ITAU_FLOW_ID);
        headers.set("x-itau-apikey", clientId);

        if (AmbienteUtils.getAmbiente(configurableEnvironment).equals("oxy")) {
            headers.set("Authorization", String.format("Bearer %s", accessToken));
        } else {
            headers.set("x-sandbox-token", accessToken);
        }

        return headers;
    }

    /**
     * Consulta o pagamento na API PIX: pelo endToEndId (GET /pix/{e2eid}), o PIX recebido; sem
     * ele, pelo txid (GET /cobv/{txid}), a cobrança, paga quando CONCLUIDA.
     */
    @Override
    public ConsultaPixResponseDTO getPagamento(Optional<String> txid, Optional<String> endToEndId, Convenio convenio) {
        // At least one identifier is required; with both empty the request is rejected with 400
        // before any parameter or network access.
        if (txid.isEmpty() && endToEndId.isEmpty()) {
            throw new RestException(HttpStatus.BAD_REQUEST, "Informe o txid ou o endToEndId do PIX.");
        }
        try {
            var urlPix = getParametro(ParametroGeralEnum.BOLETO_ITAU_API_PIX_URL);
            // endToEndId wins when both are given: with e2eid "E1" and txid "T1" the URL is
            // {pixUrl}/pix/E1 and the txid is ignored. txid.get() is reached only when endToEndId
            // is empty, and the check above then guarantees txid is present.
            var url = endToEndId.map(e2eId -> String.format("%s/pix/%s", urlPix, e2eId))
                    .orElseGet(() -> String.format("%s/cobv/%s", urlPix, txid.get()));
            // The certificate is taken from the convenio's entity, since no bill is involved here.
            var parametroPix = parametroPixRepository.getByEntidade(convenio.getEntidade());
            var certificado = Optional.ofNullable(parametroPix).map(ParametroPix::getCertificadoItau).orElse(null);
            var senhaCertificado = Optional.ofNullable(parametroPix).map(ParametroPix::getSenhaCertificadoItau).orElse(null);

            // idBoleto is null because there is no bill; getAccessToken uses it only in log
            // messages.
            var response = RestTemplateUtils.getRestTemplateComCertificado(certificado, senhaCertificado).exchange(
                    url,
                    HttpMethod.GET,
                    new HttpEntity<>(getHttpHeaders(certificado, senhaCertificado, null)),
                    JsonNode.class
            ).getBody();

            // A found PIX counts as paid, reported with its horario and valor; path yields a
            // missing node for absent fields, so they print as empty text instead of failing.
            if (endToEndId.isPresent()) {
                return new ConsultaPixResponseDTO(SimNao.SIM.getSigla(), String.format("PIX %s recebido em %s, valor %s.",
                        endToEndId.get(), response.path("horario").asText(), response.path("valor").asText()));
            }
            // Only status CONCLUIDA counts as paid; any other value, including an absent status
            // that reads as empty text, yields NAO with that status in the message.
            var situacao = response.path("status").asText();
            return "CONCLUIDA".equals(situacao)
                    ? new ConsultaPixResponseDTO(SimNao.SIM.getSigla(), String.format("Cobrança %s paga.", txid.get()))
                    : new ConsultaPixResponseDTO(SimNao.NAO.getSigla(), String.format("Cobrança %s na situação %s.", txid.get(), situacao));
        } catch (RestException e) {
            // Errors are reshaped the same way as in the other operations, but nothing is logged
            // to the database here.
            throw new RestException(e.getStatus(), converteErroResposta(e.getMessage()).getErrosConcatenado(), e);
        } catch (Exception e) {
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
        }
    }

    /**
     * Método para salvar o log da integração do PIX em uma nova transação
     */
    private void  salvarIntegracaoBoletoPixLog(IntegracaoBoletoPixLog integracaoBoletoPixLog) {
        // execute runs the save in the new transaction; an exception thrown by save inside the
        // callback is logged and swallowed by returning null, so it does not replace the calling
        // operation's result or exception.
        new TransactionTemplate(transactionManager, transactionDefinition).execute(status -> {
            try {
                return integracaoBoletoPixLogRepository.save(integracaoBoletoPixLog);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                return null;
            }
        });
    }

    /**
     * Reads the value for the tax module; null or empty text raises
     * ParametroNaoEncontradoException named after the parameter's description, rethrown at once as
     * a 500 RestException so callers deal with one exception type.
     */
    private String getParametro(ParametroGeralEnum parametroGeralEnum) {
        try {
            var valor = parametroGeralService.getParamValueAsString(parametroGeralEnum, ModuloEnum.MODULO_TRIBUTARIO.getValue());
            if (Objects.isNull(valor) || StringUtils.isEmpty(valor)) {
                throw new ParametroNaoEncontradoException(parametroGeralEnum.getDescricao());
            }

            return valor;
        } catch (ParametroNaoEncontradoException e) {
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage(), e);
        }
    }

    /**
     * Asks the JWT token service for a stored token for the bank code and the BOLETO operation;
     * only when none comes back is a new one requested, and the value returned by
     * saveIntegracaoToken is what callers receive. idBoleto is used only in log messages.
     */
    public String getAccessToken(byte[] certificado, String senhaCertificado, Long idBoleto) throws JsonProcessingException {
        var tokenService = getTokenService("JWT");

        log.debug("IdBoleto {}: Buscando token", idBoleto);
        Optional<String> accessToken = tokenService.getAccessToken(Banco.CODIGO_BANCO_ITAU,
                IntegracaoTokenOperation.BOLETO);
        if (accessToken.isPresent()) {
            log.debug("idBoleto {}: Token encontrado", idBoleto);
            return accessToken.get();
        }

        log.debug("idBoleto {}: Não há um token válido. Será gerado um novo", idBoleto);
        String newAccessToken = generateNewAccessToken(certificado, senhaCertificado, idBoleto);
        log.debug("idBoleto {}: Token gerado. Salvando no banco para utilização", idBoleto);
        return tokenService.saveIntegracaoToken(Banco.CODIGO_BANCO_ITAU,
                IntegracaoTokenOperation.BOLETO,
                newAccessToken);
    }

    /**
     * Requests a token with the OAuth client-credentials grant: a form-encoded body with
     * grant_type, client_id and client_secret, posted to the OAuth URL over the same client
     * certificate as the PIX calls. Unlike the PIX requests, no API key header is set. The three
     * parameters are read before the try, so a missing one surfaces directly as getParametro's
     * 500.
     */
    private String generateNewAccessToken(byte[] certificado, String senhaCertificado, Long idBoleto) {
        log.debug("IdBoleto {}: Iniciando geração do Access Token", idBoleto);
        var oauthUrl = getParametro(ParametroGeralEnum.BOLETO_ITAU_OAUTH_URL);
        var clientId = getParametro(ParametroGeralEnum.BOLETO_ITAU_OAUTH_CLIENTID);
        var clientSecret = getParametro(ParametroGeralEnum.BOLETO_ITAU_OAUTH_CLIENTSECRET);
        log.debug("IdBoleto {}: Buscou os parametros para a  geração do Access Token", idBoleto);

        var headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        headers.set("x-itau-correlationID", UUID.randomUUID().toString());
        headers.set("x-itau-flowID", ITAU_FLOW_ID);

        MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
        body.add("grant_type", "client_credentials");
        body.add("client_id", clientId);
        body.add("client_secret", clientSecret);

        var httpEntity = new HttpEntity<>(body, headers);

        try {
            var response = RestTemplateUtils.getRestTemplateComCertificado(certificado, senhaCertificado).exchange(
                    oauthUrl,
                    HttpMethod.POST,
                    httpEntity,
                    JsonNode.class
            ).getBody();

            // A null body or one without access_token becomes a 400; the body is rendered as text
            // only when debug logging is on.
            if (Objects.isNull(response) || !response.has("access_token")) {
                if (log.isDebugEnabled()) {
                    String responseString = Optional.ofNullable(response)
                            .map(Object::toString)
                            .orElse("A resposta veio nula");
                    log.debug("IdBoleto {}: Erro na resposta de geração do token: {}", idBoleto, responseString);
                }

                throw new RestException(HttpStatus.BAD_REQUEST, "Não foi possível buscar o token.");
            }

            return response.get("access_token").asText();
        } catch (RestException e) {
            // Rethrown as is, so the 400 above and any RestException from the exchange keep their
            // status instead of being wrapped as a 500.
            throw e;
        } catch (Exception ex) {
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, ex.getMessage(), ex);
        }
    }

    /**
     * Método para gerar o Txid utilizando a Chave PIX do convênio.
     *
     * @return Valor do txid
     */
    private String gerarTxid(final String chave) {
        // Hashes the ISO-8601 text of the current local time concatenated with the key; md5Hex
        // always yields 32 lowercase hex characters, so the txid length does not depend on the
        // key's length.
        var dataHoraAtual = LocalDateTime.now().toString();
        return DigestUtils.md5Hex(dataHoraAtual + chave);
    }

    /**
     * Parses an error body into QrCodePixItauErroDTO; on a JSON processing error it returns a new
     * DTO whose title carries the parse message, so callers still get an object to read errors
     * from.
     */
    private QrCodePixItauErroDTO converteErroResposta(String json) {

        try {
            return mapper.readValue(json, QrCodePixItauErroDTO.class);
        } catch (JsonProcessingException e) {
            var erroDTO = new QrCodePixItauErroDTO();
            erroDTO.setTitle("Erro ao ler o json do retorno com erro. " + e.getMessage());
            return erroDTO;
        }
    }

    @Override
    public Long getCodigoBanco() {
        return Banco.CODIGO_BANCO_ITAU;
    }

    /**
     * Returns the first matching service in list order; when none accepts the type, an
     * EloValidationException naming it is thrown.
     */
    private IntegracaoTokenService getTokenService(String tipoToken) {
        return integracaoTokenServices.stream()
                .filter(s -> s.accept(tipoToken))
                .findFirst()
                .orElseThrow(
                        () -> new EloValidationException(
                                String.format("Não encontrado service para lidar com o tipo de token %s", tipoToken)
                        )
                );
    }

}
