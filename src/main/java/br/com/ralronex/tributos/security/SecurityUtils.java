/*
 * Static helpers that read the current user's identity and client address from the request.
 * getSecurityContext is the single source: it looks first for a KeycloakSecurityContext stored as
 * a request attribute and then falls back to the Spring Security authentication. The user getters
 * chain on it and return null, an empty string or an empty Optional when no context exists, except
 * getAccessToken, which throws.
 */
package br.com.ralronex.tributos.security;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.multitenant.filter.TenantContextHolder;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.keycloak.KeycloakSecurityContext;
import org.keycloak.adapters.springsecurity.token.KeycloakAuthenticationToken;
import org.keycloak.representations.AccessToken;
import org.keycloak.representations.IDToken;
import org.keycloak.representations.JsonWebToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
public class SecurityUtils {

    private static final Logger LOG = LoggerFactory.getLogger(SecurityUtils.class);

    /**
     * Token claim read by getUserAise when no tenant is set.
     */
    public static final String USUARIO_CLAIM = "usuario_aise";

    /**
     * Returns null without a context; a subject that is not a UUID makes UUID.fromString throw
     * IllegalArgumentException.
     */
    public static UUID getUserId() {
        return getSecurityContext()
            .map(KeycloakSecurityContext::getToken)
            .map(JsonWebToken::getSubject)
            .map(UUID::fromString)
            .orElse(null);
    }

    public static String getUserName() {
        return getSecurityContext()
            .map(KeycloakSecurityContext::getToken)
            .map(IDToken::getName).orElse("");
    }

    /**
     * With a tenant, only an all-digit preferred username counts: "12345" is returned and "maria"
     * gives null. Without a tenant the usuario_aise claim is read and converted with toString.
     */
    public static String getUserAise() {
        if (TenantContextHolder.hasTenant()) {
            return getToken().map(IDToken::getPreferredUsername)
                .filter(userName -> userName.matches("^(\\d+)$"))
                .orElse(null);
        }
        return getSecurityContext()
            .map(KeycloakSecurityContext::getToken)
            .map(JsonWebToken::getOtherClaims)
            .map(claims -> claims.get(USUARIO_CLAIM))
            .map(Object::toString).orElse(null);
    }

    public static Optional<AccessToken> getToken() {
        return getSecurityContext()
            .map(KeycloakSecurityContext::getToken);
    }

    /**
     * Same lookup as getToken, but a missing context raises EloValidationException instead of
     * returning empty.
     */
    public static AccessToken getAccessToken() {
        return getSecurityContext()
            .map(KeycloakSecurityContext::getToken)
            .orElseThrow(() -> new EloValidationException("Não foi possível obter o access token do usuário na requisição"));
    }

    /**
     * Returns "" outside a request; the attributes are cast to ServletRequestAttributes, so other
     * attribute types throw ClassCastException.
     */
    private static String getRequestIP(RequestAttributes attributes) {
        if (Objects.isNull(attributes)) {
            return "";
        }
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) attributes;
        // A non-blank X-FORWARDED-FOR value is returned unchanged, so a header listing several
        // addresses comes back whole; only a blank or missing header falls back to the socket
        // address.
        String remoteAddr = servletRequestAttributes.getRequest().getHeader("X-FORWARDED-FOR");
        if (StringUtils.isBlank(remoteAddr)) {
            return servletRequestAttributes.getRequest().getRemoteAddr();
        }
        return remoteAddr;
    }

    public static String getRequestIP() {
        return getRequestIP(RequestContextHolder.getRequestAttributes());
    }

    /**
     * Returns null when no authentication is set; an authentication of another type makes the cast
     * throw ClassCastException.
     */
    public static KeycloakAuthenticationToken getAuthentication() {
        return (KeycloakAuthenticationToken) SecurityContextHolder.getContext().getAuthentication();
    }

    public static Optional<KeycloakSecurityContext> getSecurityContext() {
        // Outside a request thread RequestContextHolder has no attributes, so the lookup goes
        // straight to the Spring Security context.
        Optional<KeycloakSecurityContext> requestSecurityContext = Optional.ofNullable(RequestContextHolder.getRequestAttributes())
            .map(reqAttr -> (KeycloakSecurityContext) reqAttr.getAttribute(KeycloakSecurityContext.class.getName(), RequestAttributes.SCOPE_REQUEST));
        if (requestSecurityContext.isPresent()) {
            return requestSecurityContext;
        }
        return Optional.ofNullable(getAuthentication())
            .map(auth -> auth.getAccount().getKeycloakSecurityContext());
    }
}
