/*
 * Requests a document's PDF from the AISE service by logging in, posting the document number, type
 * and year as JSON with a bearer token, and returning the URL from the response. Both a failed
 * call and an answer with no URL are reported as 502 Bad Gateway.
 */
package br.com.ralronex.tributos.service.ws;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.service.ws.rest.AiseLoginServiceRest;
import br.com.ralronex.tributos.ws.rest.dto.documento.DocumentoPdfRequestDTO;
import br.com.ralronex.tributos.ws.rest.dto.documento.DocumentoPdfResponseDTO;

import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import static java.lang.String.format;

/**
 * Prints issued documents (alvarás) on the AISE web service, which keeps the PDF and answers the
 * address it is downloaded from.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class AisePdfService {

    /**
     * This path is appended to the configured AISE base URL on every call.
     */
    private static final String URL_DOCUMENTO_PDF_AISE = "/datasnap/rest/tdocumento/gerarpdf";

    private final AiseLoginServiceRest aiseLoginServiceRest;

    private final RestTemplate restTemplate;

    private final TributosProperties tributosProperties;

    /**
     * @return the URL of the PDF of the document; a failure of the remote service is answered
     * as 502
     */
    public String fetchDocumento(final Long documento, final Long tipoDocumento, final Long exercicio) {
        // A login runs on every call, and its failures are outside the try below, so they
        // propagate unchanged.
        final var loginResposta = this.aiseLoginServiceRest.login();

        final var headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The idToken from this call's login is sent as the bearer token.
        headers.set(HttpHeaders.AUTHORIZATION, "Bearer " + loginResposta.getIdToken());

        final DocumentoPdfResponseDTO resposta;
        try {
            // A POST with JSON to the base URL plus the fixed path; only the body is used, so the
            // HTTP status of a successful exchange is ignored.
            resposta = this.restTemplate.exchange(this.tributosProperties.getAise().getWsBaseUrl() + URL_DOCUMENTO_PDF_AISE,
                    HttpMethod.POST, new HttpEntity<>(new DocumentoPdfRequestDTO(documento, tipoDocumento, exercicio), headers),
                    DocumentoPdfResponseDTO.class).getBody();
        } catch (final RestException | RestClientException ex) {
            // The exception is also passed as the last argument, so SLF4J logs its stack trace
            // besides the message.
            log.error("Erro ao buscar o PDF do documento {}/{} (tipo {}) no AISE: {}", documento, exercicio, tipoDocumento, ex.getMessage(), ex);
            // Both exception types become a 502 response that keeps the original exception as its
            // cause.
            throw new RestException(HttpStatus.BAD_GATEWAY,
                    format("Não foi possível gerar o PDF do documento %d/%d no AISE: %s", documento, exercicio, ex.getMessage()), ex);
        }

        // An empty body or a blank URL, such as "" or "  ", is also treated as a remote failure.
        if (Objects.isNull(resposta) || StringUtils.isBlank(resposta.getUrl())) {
            throw new RestException(HttpStatus.BAD_GATEWAY,
                    format("O AISE não devolveu o endereço do PDF do documento %d/%d.", documento, exercicio));
        }
        return resposta.getUrl();
    }
}
