/*
 * Declares the application's RestTemplate bean, built from Spring Boot's RestTemplateBuilder so
 * the builder's defaults still apply.
 */
package br.com.ralronex.tributos.config;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
public class RestTemplateConfiguration {

    /**
     * The client of the outside web services; an error answer becomes a RestException carrying
     * the remote body.
     */
    @Bean
    public RestTemplate restTemplate(RestTemplateBuilder restTemplateBuilder) {
        // errorHandler replaces the default handler, so every 4xx or 5xx answer reaches callers as
        // a RestException.
        return restTemplateBuilder
                .errorHandler(new CustomResponseErrorHandler())
                .build();
    }
}
