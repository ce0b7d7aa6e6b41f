/*
 * Requests a monetary adjustment from the AISE REST service. Each call logs in first and builds
 * JSON headers with the returned id token as a Bearer credential. It then POSTs the DTO to the
 * configured base URL plus a fixed path and returns the response body. Failures of the HTTP
 * exchange are logged and rethrown as AtualizacaoMonetariaException.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.config.HttpEntityFactory;
import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.domain.parcelamento.AtualizacaoMonetaria;
import br.com.ralronex.tributos.dto.parcelamento.AtualizacaoMonetariaDTO;
import br.com.ralronex.tributos.dto.parcelamento.AtualizacaoMonetariaResponseDTO;
import br.com.ralronex.tributos.exception.AtualizacaoMonetariaException;
import br.com.ralronex.tributos.service.ws.rest.AiseLoginServiceRest;
import br.com.ralronex.tributos.ws.domain.LoginRespostaRest;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
@AllArgsConstructor
@Slf4j
public class AtualizacaoMonetariaService extends CrudService<AtualizacaoMonetaria, Long> {

    private static final String URL_ATUALIZACAO_MONETARIA_AISE = "/datasnap/rest/tatualizacaomonetaria/GerarAtualizacao/";

    @Autowired
    private final AiseLoginServiceRest aiseLoginServiceRest;
    @Autowired
    private final RestTemplate restTemplate;

    @Autowired
    private final TributosProperties tributosProperties;

    public AtualizacaoMonetariaResponseDTO generateAtualizacaoMonetaria(final AtualizacaoMonetariaDTO atualizacaoMonetariaDTO) {
        // Login runs outside the try block, so a login failure propagates as-is instead of being
        // wrapped.
        final var loginResponse = this.aiseLoginServiceRest.login();
        final var headers = createHeaders(loginResponse);

        try {
            final var response = this.restTemplate
                    .exchange(getUrlAtualizacaoMonetariaAise(), HttpMethod.POST, HttpEntityFactory.createHttpEntity(atualizacaoMonetariaDTO, headers),
                            AtualizacaoMonetariaResponseDTO.class);

            // getBody may be null when the service answers without a body, and callers then
            // receive that null.
            return response.getBody();
        } catch (final Exception ex) {
            log.error("{} - {}", "Erro ao gerar atualização monetária", ex.getMessage(), ex);
            throw new AtualizacaoMonetariaException(ex.getMessage());
        }
    }

    private HttpHeaders createHeaders(final LoginRespostaRest loginResponse) {
        final var headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("Authorization", "Bearer " + loginResponse.getIdToken());
        return headers;
    }

    private String getUrlAtualizacaoMonetariaAise() {
        // The path is appended by plain concatenation, so a base URL ending in a slash would
        // produce a doubled separator.
        return this.tributosProperties.getAise().getWsBaseUrl() + URL_ATUALIZACAO_MONETARIA_AISE;
    }
}
