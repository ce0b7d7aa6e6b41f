/*
 * Authenticates against the AISE web service with the configured user and password and returns the
 * answer that holds the access token. Base URL and credentials are read from the properties on
 * each call, so the next login sees any change to the bound values. Transport failures, HTTP
 * failures and a missing token all end as a RestException with status 502.
 */
package br.com.ralronex.tributos.service.ws.rest;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.ws.domain.LoginRequisicaoRest;
import br.com.ralronex.tributos.ws.domain.LoginRespostaRest;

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

/**
 * Login on the AISE web service with the account of the settings. Callers log in again on every
 * call; the token is not kept.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class AiseLoginServiceRest {

    /**
     * Joined to the base URL by plain concatenation, so a base ending with a slash produces a
     * double slash in the request path.
     */
    private static final String URL_LOGIN_AISE = "/datasnap/rest/tlogin/autenticar";

    private final RestTemplate restTemplate;

    private final TributosProperties tributosProperties;

    /**
     * A refused or failed login is answered as 502: it is the remote service that failed, not
     * the caller's request.
     */
    public LoginRespostaRest login() {
        final var aise = this.tributosProperties.getAise();
        final var headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        final LoginRespostaRest loginResposta;
        try {
            loginResposta = this.restTemplate.exchange(aise.getWsBaseUrl() + URL_LOGIN_AISE, HttpMethod.POST,
                    new HttpEntity<>(new LoginRequisicaoRest(aise.getUsuario(), aise.getSenha()), headers),
                    LoginRespostaRest.class).getBody();
        } catch (final RestException | RestClientException ex) {
            // Both exception kinds are handled alike: they are logged with the stack trace, then
            // wrapped with the original as cause.
            log.error("Erro no login no web service do AISE: {}", ex.getMessage(), ex);
            throw new RestException(HttpStatus.BAD_GATEWAY, "Não foi possível fazer login no web service do AISE: " + ex.getMessage(), ex);
        }

        // A successful answer with no body or a blank token still counts as a failed login, so
        // callers can use the token without checking it again.
        if (Objects.isNull(loginResposta) || StringUtils.isBlank(loginResposta.getIdToken())) {
            throw new RestException(HttpStatus.BAD_GATEWAY, "O web service do AISE não devolveu o token de acesso.");
        }
        return loginResposta;
    }
}
