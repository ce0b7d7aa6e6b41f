/*
 * Obtains an access token for the bank's PIX API. getAccessToken reads the URL and client id from
 * the tax module's general parameters and fails with a 500 when either is blank. It then posts the
 * form through a RestTemplate built on the given certificate and password, and returns the text of
 * the access_token field.
 */
package br.com.ralronex.tributos.service.integracaoboleto.sicoob;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.util.RestTemplateUtils;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * OAuth2 client-credentials token of the bank's PIX API: a form POST to BOLETO_SICOOB_OAUTH_URL
 * with the client id of BOLETO_SICOOB_OAUTH_CLIENTID, over the entidade's client certificate.
 */
@Service
@RequiredArgsConstructor
public class AutenticacaoSicoobService {

    /**
     * Requested scopes, space-separated as OAuth2 expects: read on pix and cob, read and write on
     * webhooks.
     */
    static final String ESCOPO = "pix.read cob.read webhook.read webhook.write";

    private final ParametroGeralService parametroGeralService;

    public String getAccessToken(byte[] certificado, String senhaCertificado) {
        // The URL is read first, so a missing URL fails before the client id is looked up or any
        // request is sent.
        String url = parametro(ParametroGeralEnum.BOLETO_SICOOB_OAUTH_URL);
        MultiValueMap<String, String> formulario = new LinkedMultiValueMap<>();
        formulario.add("grant_type", "client_credentials");
        formulario.add("client_id", parametro(ParametroGeralEnum.BOLETO_SICOOB_OAUTH_CLIENTID));
        formulario.add("scope", ESCOPO);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        try {
            JsonNode resposta = RestTemplateUtils.getRestTemplateComCertificado(certificado, senhaCertificado)
                    .exchange(url, HttpMethod.POST, new HttpEntity<>(formulario, headers), JsonNode.class)
                    .getBody();
            // The bank answered but gave no usable token, whether the body is empty or lacks a
            // non-null access_token; this is reported as 502.
            if (Objects.isNull(resposta) || !resposta.hasNonNull("access_token")) {
                throw new RestException(HttpStatus.BAD_GATEWAY, "O serviço de autenticação do banco não retornou o token de acesso.");
            }
            return resposta.get("access_token").asText();
        } catch (RestException e) {
            throw e;
        } catch (Exception e) {
            // Any other exception, from building the template or from the exchange, becomes a 500
            // whose message appends the cause's message and keeps the cause.
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, "Falha na autenticação do PIX: " + e.getMessage(), e);
        }
    }

    private String parametro(ParametroGeralEnum parametroGeralEnum) {
        // Always read under the tax module; a blank value counts as missing, just like null.
        String valor = parametroGeralService.getParamValueAsString(parametroGeralEnum, ModuloEnum.MODULO_TRIBUTARIO.getValue());
        if (StringUtils.isBlank(valor)) {
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR, String.format("Parâmetro não encontrado: %s.", parametroGeralEnum.getDescricao()));
        }
        return valor;
    }
}
