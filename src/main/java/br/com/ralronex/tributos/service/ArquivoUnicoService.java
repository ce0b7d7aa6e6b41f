/*
 * Fetches a stored PDF by id over HTTP from a base URL set in configuration, turning every failure
 * into a RestException with a gateway-type status.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.RestException;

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
 * Downloads the PDF a document keeps in the Unico file store: {@code GET <tributos.unico.arquivos-url>/<id>}.
 */
@Service
public class ArquivoUnicoService {

    private final RestTemplate restTemplate = new RestTemplate();

    private final String arquivosUrl;

    /**
     * The property defaults to empty, so the bean starts without it and the check happens on each
     * download instead.
     */
    public ArquivoUnicoService(@Value("${tributos.unico.arquivos-url:}") String arquivosUrl) {
        this.arquivosUrl = arquivosUrl;
    }

    public byte[] baixarPDF(Long idArquivoUnico) {
        if (arquivosUrl.isBlank()) {
            throw new RestException(HttpStatus.SERVICE_UNAVAILABLE, "Repositório de arquivos Unico (tributos.unico.arquivos-url) não configurado.");
        }
        HttpHeaders headers = new HttpHeaders();
        // Asks for application/pdf; the body is then read as raw bytes whatever content type comes
        // back.
        headers.setAccept(List.of(MediaType.APPLICATION_PDF));
        try {
            // The id is appended after a single slash to the configured base, so a base ending in
            // /arquivos and id 42 give /arquivos/42.
            byte[] pdf = restTemplate.exchange(arquivosUrl + "/" + idArquivoUnico, HttpMethod.GET, new HttpEntity<>(headers),
                    byte[].class).getBody();
            if (Objects.isNull(pdf)) {
                throw new RestException(HttpStatus.BAD_GATEWAY, String.format("O arquivo %d não foi encontrado no repositório Unico.", idArquivoUnico));
            }
            return pdf;
        } catch (RestClientException e) {
            throw new RestException(HttpStatus.BAD_GATEWAY, "Falha ao baixar o arquivo do repositório Unico: " + e.getMessage(), e);
        }
    }
}
