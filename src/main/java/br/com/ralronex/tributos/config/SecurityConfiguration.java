/*
 * Plugs Keycloak into Spring Security. The Keycloak provider authenticates bearer tokens and no
 * HTTP session is kept. configure lists the few paths open without a token, and every other
 * request must be authenticated.
 */
package br.com.ralronex.tributos.config;

import org.keycloak.adapters.springsecurity.KeycloakConfiguration;
import org.keycloak.adapters.springsecurity.config.KeycloakWebSecurityConfigurerAdapter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.authentication.session.NullAuthenticatedSessionStrategy;
import org.springframework.security.web.authentication.session.SessionAuthenticationStrategy;

/**
 * Every request needs a Keycloak bearer token, except the bank's PIX webhook, which the bank
 * calls itself, the API documentation and the file store's download links (signed links a browser
 * opens without a token).
 */
@KeycloakConfiguration
public class SecurityConfiguration extends KeycloakWebSecurityConfigurerAdapter {

    /**
     * Registers Keycloak's authentication provider with the global manager, so tokens checked by
     * the Keycloak filters resolve to an authenticated user.
     */
    @Autowired
    public void configureGlobal(AuthenticationManagerBuilder auth) {
        auth.authenticationProvider(keycloakAuthenticationProvider());
    }

    /**
     * NullAuthenticatedSessionStrategy does nothing on login, in line with the STATELESS policy
     * below, where no session is created.
     */
    @Bean
    @Override
    protected SessionAuthenticationStrategy sessionAuthenticationStrategy() {
        return new NullAuthenticatedSessionStrategy();
    }

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // super.configure installs the Keycloak filters and entry points, and it must run before
        // the rules below add to the same HttpSecurity.
        super.configure(http);
        // With CSRF off and STATELESS sessions, each request carries its own token. The permitAll
        // paths are listed before anyRequest, which catches everything else and so must stay last.
        // The * in the webhook paths matches one path segment.
        http.csrf().disable()
            .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS)
            .and()
            .authorizeRequests()
            .antMatchers("/api/integracao-boleto/*/webhook", "/api/integracao-boleto/*/webhook/pix",
                "/v2/api-docs", "/swagger-resources/**", "/error", "/stub-arquivos/**").permitAll()
            .anyRequest().authenticated();
    }
}
