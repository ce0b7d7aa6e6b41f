/*
 * Reads the current tenant from the tenant context holder and checks it against a comma-separated
 * list taken from configuration. The list is read again on every call.
 */
package br.com.ralronex.tributos.utils;

import br.com.ralronex.multitenant.filter.TenantContextHolder;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

/**
 * Tenant facts used by notifications and file storage. A tenant uses the new S3 storage client
 * when its identifier is listed (comma separated) in the system property
 * {@code ralronex.arquivos.tenants-novo-s3} or the environment variable
 * {@code RALRONEX_ARQUIVOS_TENANTS_NOVO_S3}.
 */
public final class TenantUtils {

    private static final String TENANTS_NOVO_S3_PROPERTY = "ralronex.arquivos.tenants-novo-s3";

    private static final String TENANTS_NOVO_S3_ENV = "RALRONEX_ARQUIVOS_TENANTS_NOVO_S3";

    private TenantUtils() {
    }

    public static String getIdentificadorTenant() {
        return TenantContextHolder.getCurrentTenantId();
    }

    public static boolean usesNovoS3() {
        String tenant = getIdentificadorTenant();
        // When the system property is set, the environment variable is ignored. Entries are
        // trimmed, so "a, b" matches tenant b, and a null tenant never matches.
        return Optional.ofNullable(System.getProperty(TENANTS_NOVO_S3_PROPERTY))
                .or(() -> Optional.ofNullable(System.getenv(TENANTS_NOVO_S3_ENV)))
                .map(lista -> Arrays.stream(lista.split(",")).map(String::trim).anyMatch(t -> Objects.equals(t, tenant)))
                .orElse(false);
    }
}
