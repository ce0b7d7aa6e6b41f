/*
 * Sends a report request as JSON to the configured report server and returns the PDF bytes it
 * answers with. The base URL is injected once at construction but checked on every call, so a
 * missing setting only shows up when a report is asked for. Every failure reaches the caller as a
 * RestException with an HTTP status: a blank setting, a failed call or an empty body.
 */
package br.com.ralronex.tributos.service.ws;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;

import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Prints a report of the legacy system's report server (DataSnap REST): the request is posted to
 * {@code <tributos.aise.ws-base-url>/datasnap/rest/trelatorio/imprimir} and the PDF comes back.
 */
@Service
public class AiseRelatorioService {

    /**
     * Created here with default settings rather than taken from the Spring context, so settings
     * given to other templates do not apply to it.
     */
    private final RestTemplate restTemplate = new RestTemplate();

    private final String wsBaseUrl;

    /**
     * The empty default after the colon lets the application start without the property; the blank
     * check in the print method then answers 503.
     */
    public AiseRelatorioService(@Value("${tributos.aise.ws-base-url:}") String wsBaseUrl) {
        this.wsBaseUrl = wsBaseUrl;
    }

    public byte[] imprimirRelatorioGenerico(ImprimirRelatorioDTO imprimirRelatorioDTO) {
        if (wsBaseUrl.isBlank()) {
            throw new RestException(HttpStatus.SERVICE_UNAVAILABLE, "Servidor de relatórios (tributos.aise.ws-base-url) não configurado.");
        }
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(List.of(MediaType.APPLICATION_PDF));
        try {
            byte[] pdf = restTemplate.exchange(wsBaseUrl + "/datasnap/rest/trelatorio/imprimir", HttpMethod.POST,
                    new HttpEntity<>(imprimirRelatorioDTO, headers), byte[].class).getBody();
            if (Objects.isNull(pdf)) {
                throw new RestException(HttpStatus.BAD_GATEWAY, "O servidor de relatórios não retornou o relatório.");
            }
            return pdf;
        } catch (RestClientException e) {
            throw new RestException(HttpStatus.BAD_GATEWAY, "Falha ao imprimir o relatório: " + e.getMessage(), e);
        }
    }
}
