/*
 * Publishes Swagger 2 documentation for the application package's handlers that match the path
 * pattern in productApi. It lets the Swagger UI get tokens from Keycloak through the password
 * grant. The Docket links its security scheme and security context by the shared name "oauth2".
 * The token URL and the UI's realm both come from getRealm, so they always name the same realm.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.extern.log4j.Log4j2;

import org.keycloak.adapters.KeycloakDeployment;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.OAuthBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.AuthorizationScope;
import springfox.documentation.service.Contact;
import springfox.documentation.service.GrantType;
import springfox.documentation.service.ResourceOwnerPasswordCredentialsGrant;
import springfox.documentation.service.SecurityReference;
import springfox.documentation.service.SecurityScheme;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spi.service.contexts.SecurityContext;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger.web.SecurityConfiguration;
import springfox.documentation.swagger.web.SecurityConfigurationBuilder;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

@Configuration
@EnableSwagger2
@Log4j2
public class SwaggerConfiguration {

    @Bean
    public Docket productApi(KeycloakResolver keycloakResolver) {
        return new Docket(DocumentationType.SWAGGER_2).select()
                .apis(RequestHandlerSelectors.basePackage("br.com.ralronex.tributos"))
                .paths(PathSelectors.ant("/api/elogeo/**"))
                .build()
                .apiInfo(apiInfo())
                .securitySchemes(List.of(securityScheme(keycloakResolver)))
                .securityContexts(List.of(securityContext()));
    }

    /**
     * The ApiInfo arguments are, in order: title, description, version, terms-of-service URL
     * (empty here), contact, license name, license URL and vendor extensions (none).
     */
    private ApiInfo apiInfo() {
        return new ApiInfo(
                "Manual de Integração REST - " + "EloGeo API",
                "End-points para integração dos sistemas Acme com sistemas de GEO Processamento.",
                "1.0",
                "",
                new Contact("Acme Software", "http://www.acme.example", "contato@acme.example"),
                "Apache License Version 2.0",
                "https://www.apache.org/licenses/LICENSE-2.0",
                Collections.emptyList());
    }

    /**
     * Applies the "oauth2" reference, with no scopes, to every documented path; it must equal the
     * scheme name in securityScheme or the UI cannot link them.
     */
    private SecurityContext securityContext() {
        return SecurityContext.builder()
                .securityReferences(List.of(new SecurityReference("oauth2", new AuthorizationScope[0])))
                .forPaths(PathSelectors.any()).build();
    }

    /**
     * Declares the OAuth scheme named "oauth2", whose only grant comes from grantTypes.
     */
    private SecurityScheme securityScheme(KeycloakResolver keycloakResolver) {
        return new OAuthBuilder().name("oauth2")
                .grantTypes(grantTypes(keycloakResolver))
                .build();
    }

    private List<GrantType> grantTypes(KeycloakResolver keycloakResolver) {
        keycloakResolver.getKeycloakDeployment();
        // The host part is empty, so the URL is relative. For example, realm OxyRalronex gives
        // "/realms/OxyRalronex/protocol/openid-connect/token".
        String tokenUrl = String.format("%s/realms/%s/protocol/openid-connect/token"
                , "" //sem config onpremise no backend
                , getRealm(keycloakResolver));

        // Password grant: the UI posts the user's name and password to tokenUrl to get a token.
        return List.of(new ResourceOwnerPasswordCredentialsGrant(tokenUrl));
    }

    /**
     * Configures the UI login with client id tributos-frontend, the realm from getRealm,
     * space-separated scopes and client credentials sent as HTTP Basic on the token request.
     */
    @Bean
    public SecurityConfiguration security(KeycloakResolver keycloakResolver) {
        String clientID = "tributos-frontend";
        String realm = getRealm(keycloakResolver);
        return SecurityConfigurationBuilder
                .builder()
                .realm(realm)
                .clientId(clientID)
                .scopeSeparator(" ")
                .useBasicAuthenticationWithAccessCodeGrant(true)
                .build();
    }

    /**
     * Falls back to "OxyRalronex" when the resolver returns no deployment (null).
     */
    private static String getRealm(KeycloakResolver keycloakResolver) {
        return Optional.ofNullable(keycloakResolver.getKeycloakDeploymentOxyRalronex())
                .map(KeycloakDeployment::getRealm)
                .orElse("OxyRalronex");
    }

}
