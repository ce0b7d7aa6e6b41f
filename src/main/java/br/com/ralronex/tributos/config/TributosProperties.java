/*
 * Binds the settings under tributos. The nested Aise object takes tributos.aise.ws-base-url,
 * tributos.aise.usuario and tributos.aise.senha through relaxed binding.
 */
package br.com.ralronex.tributos.config;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Settings under the prefix {@code tributos}.
 */
@Configuration
@ConfigurationProperties(prefix = "tributos")
@Getter
@Setter
public class TributosProperties {

    /**
     * Created up front, so getAise() is not null even when no aise setting is present.
     */
    private Aise aise = new Aise();

    /**
     * The AISE legacy web service.
     */
    @Getter
    @Setter
    public static class Aise {

        /**
         * Base URL without a trailing slash; the /datasnap/rest/... paths are appended to it.
         */
        private String wsBaseUrl;

        /**
         * Account the service logs in with.
         */
        private String usuario;

        /**
         * Password of the usuario account.
         */
        private String senha;
    }
}
