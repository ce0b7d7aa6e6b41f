/*
 * Holds one static helper that pairs a body with headers in an HttpEntity; the private constructor
 * blocks instances.
 */
package br.com.ralronex.tributos.config;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;

/**
 * Request entities for the RestTemplate calls to outside services.
 */
public final class HttpEntityFactory {

    private HttpEntityFactory() {
    }

    public static <T> HttpEntity<T> createHttpEntity(T body, HttpHeaders headers) {
        return new HttpEntity<>(body, headers);
    }
}
