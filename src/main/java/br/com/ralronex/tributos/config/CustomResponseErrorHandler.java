/*
 * Replaces RestTemplate's default error handling: for any response that the inherited hasError
 * check flags, the whole body is read as text and thrown along with its status.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.core.exception.RestException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.DefaultResponseErrorHandler;

/**
 * An error answer of a remote API becomes a RestException whose message is the answer's body, so
 * callers can read the remote error.
 */
public class CustomResponseErrorHandler extends DefaultResponseErrorHandler {

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        // The body is decoded as UTF-8 whatever charset the response declares.
        String body = StreamUtils.copyToString(response.getBody(), StandardCharsets.UTF_8);
        // HttpStatus.valueOf throws IllegalArgumentException for a raw code it does not know, such
        // as 599.
        throw new RestException(HttpStatus.valueOf(response.getRawStatusCode()), body);
    }
}
