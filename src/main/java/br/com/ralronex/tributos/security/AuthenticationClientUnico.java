/*
 * Produces a bearer token for outgoing calls, by one of two routes chosen by the active Spring
 * profile. Under the cloud profile it reuses the token of the Keycloak authentication already in
 * the security context, or grants a new one through the resolver's Keycloak client when there is
 * none. Under any other profile it drops the authorization entry from the relayed request headers
 * and logs in to the Unico client as a fixed master user, returning the token from that login.
 */
package br.com.ralronex.tributos.security;

import br.com.ralronex.client.headers.relay.HystrixRequestVariableDefaultHeaders;
import br.com.ralronex.core.crypto.EloCrypto;
import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;
import br.com.ralronex.unico.client.AuthenticationClientUnicoFeign;
import br.com.ralronex.unico.client.dto.LoginDTO;

import java.util.Map;
import java.util.Objects;

import lombok.AllArgsConstructor;

import org.keycloak.adapters.springsecurity.token.KeycloakAuthenticationToken;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Profiles;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

@AllArgsConstructor
public class AuthenticationClientUnico {
    /**
     * Username used only by the non-cloud login path.
     */
    private static final String USUARIO_MASTER = "master";
    private final AuthenticationClientUnicoFeign authenticationClientUnicoFeign;
    private final KeycloakResolver keycloakResolver;
    private final ConfigurableEnvironment environment;

    /**
     * Adds the "Bearer " prefix so the result can be used directly as an Authorization header
     * value.
     */
    public String authenticateAndReturnToken() {
        String token = authenticate();
        return "Bearer ".concat(token);
    }

    private String authenticate() {
        if (environment.acceptsProfiles(Profiles.of("cloud"))) {
            SecurityContext securityContext = SecurityContextHolder.getContext();
            // Any other kind of authentication, or none at all, falls through to granting a fresh
            // token from the resolver's Keycloak client.
            if (Objects.nonNull(securityContext) && Objects.nonNull(securityContext.getAuthentication()) && securityContext.getAuthentication() instanceof KeycloakAuthenticationToken) {
                KeycloakAuthenticationToken keycloakSecurityContext = (KeycloakAuthenticationToken) securityContext.getAuthentication();
                return keycloakSecurityContext.getAccount().getKeycloakSecurityContext().getTokenString();
            }
            return keycloakResolver.getKeycloak().tokenManager().grantToken().getToken();
        } else {
            Map<?, ?> headers = HystrixRequestVariableDefaultHeaders.getInstance().get();

            // Changes the header map returned by the relay holder in place, removing the incoming
            // authorization entry before the login call is made.
            headers.remove("authorization");

            LoginDTO loginDTO =
                    LoginDTO.builder()
                            .username(USUARIO_MASTER)
                            .password(String.valueOf(EloCrypto.getNumeroDaSorte()))
                            .rememberMe(true)
                            .build();

            return authenticationClientUnicoFeign.authenticate(loginDTO).getToken();
        }
    }
}
