// Stand-in for the maker's multi-realm sign-in library (not served by any registry): one realm, built
// from the settings, with bearer tokens verified offline against the realm public key.
package br.com.ralronex.keycloakmultirealm.resolver;

import org.keycloak.OAuth2Constants;
import org.keycloak.adapters.KeycloakConfigResolver;
import org.keycloak.adapters.KeycloakDeployment;
import org.keycloak.adapters.KeycloakDeploymentBuilder;
import org.keycloak.adapters.spi.HttpFacade;
import org.keycloak.admin.client.Keycloak;
import org.keycloak.admin.client.KeycloakBuilder;
import org.keycloak.common.crypto.CryptoIntegration;
import org.keycloak.common.util.KeycloakUriBuilder;
import org.keycloak.representations.adapters.config.AdapterConfig;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Resolves every request to the same deployment: a bearer-only client of one realm whose tokens
 * are checked against {@code keycloak.realm-public-key}, so no Keycloak server is contacted to
 * verify them. The realm URLs (issuer, token endpoint...) are derived from
 * {@code keycloak.auth-server-url} instead of the server's discovery document, so the token
 * issuer ("iss") must be exactly {@code <auth-server-url>/realms/<realm>}.
 */
@Component
public class KeycloakResolver implements KeycloakConfigResolver {

    private final String authServerUrl;
    private final String realm;
    private final String resource;
    private final String clientSecret;
    private final KeycloakDeployment keycloakDeployment;
    private Keycloak keycloak;

    public KeycloakResolver(@Value("${keycloak.realm:OxyRalronex}") String realm,
                            @Value("${keycloak.auth-server-url:http://localhost:8180}") String authServerUrl,
                            @Value("${keycloak.resource:tributos-api}") String resource,
                            @Value("${keycloak.realm-public-key}") String realmPublicKey,
                            @Value("${keycloak.credentials.secret:}") String clientSecret) {
        this.authServerUrl = authServerUrl;
        this.realm = realm;
        this.resource = resource;
        this.clientSecret = clientSecret;

        AdapterConfig adapterConfig = new AdapterConfig();
        adapterConfig.setRealm(realm);
        adapterConfig.setAuthServerUrl(authServerUrl);
        adapterConfig.setResource(resource);
        adapterConfig.setRealmKey(realmPublicKey);
        adapterConfig.setBearerOnly(true);
        adapterConfig.setSslRequired("none");
        adapterConfig.setUseResourceRoleMappings(false);
        adapterConfig.setPrincipalAttribute("preferred_username");
        this.keycloakDeployment = new OfflineDeploymentBuilder().buildOffline(adapterConfig);
    }

    @Override
    public KeycloakDeployment resolve(HttpFacade.Request request) {
        return keycloakDeployment;
    }

    public KeycloakDeployment getKeycloakDeployment() {
        return keycloakDeployment;
    }

    /**
     * The product realm; with a single realm it is the same deployment.
     */
    public KeycloakDeployment getKeycloakDeploymentOxyRalronex() {
        return keycloakDeployment;
    }

    /**
     * Admin client of the same server and realm, authenticated as client {@code keycloak.resource}
     * with the client-credentials grant ({@code keycloak.credentials.secret}). Built on first use
     * only; using it needs a reachable Keycloak server.
     */
    public synchronized Keycloak getKeycloak() {
        if (keycloak == null) {
            keycloak = KeycloakBuilder.builder()
                    .serverUrl(authServerUrl)
                    .realm(realm)
                    .clientId(resource)
                    .clientSecret(clientSecret)
                    .grantType(OAuth2Constants.CLIENT_CREDENTIALS)
                    .build();
        }
        return keycloak;
    }

    /**
     * Builds the deployment like {@link KeycloakDeploymentBuilder#build(AdapterConfig)}, but with
     * {@link OfflineKeycloakDeployment}.
     */
    private static class OfflineDeploymentBuilder extends KeycloakDeploymentBuilder {

        OfflineDeploymentBuilder() {
            this.deployment = new OfflineKeycloakDeployment();
        }

        KeycloakDeployment buildOffline(AdapterConfig adapterConfig) {
            CryptoIntegration.init(KeycloakDeploymentBuilder.class.getClassLoader());
            return internalBuild(adapterConfig);
        }
    }

    /**
     * The standard deployment fetches the realm URLs from the server's
     * .well-known/openid-configuration on first use, and without a server the issuer stays unset
     * and every token is rejected. This one derives them from the auth-server-url.
     */
    private static class OfflineKeycloakDeployment extends KeycloakDeployment {

        @Override
        protected void resolveUrls() {
            if (realmInfoUrl == null) {
                synchronized (this) {
                    if (realmInfoUrl == null) {
                        resolveUrls(KeycloakUriBuilder.fromUri(authServerBaseUrl));
                    }
                }
            }
        }
    }
}
