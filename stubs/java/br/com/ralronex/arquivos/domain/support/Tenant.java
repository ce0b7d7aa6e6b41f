// Stand-in for the maker's file-storage library (not served by any registry): the tenant owning a file.
package br.com.ralronex.arquivos.domain.support;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * The tenant id names a storage folder, so it may hold only letters, digits, '_', '-' and '.'
 * (not first).
 */
@Getter
@EqualsAndHashCode
@ToString
public final class Tenant {

    private final String id;

    private Tenant(String id) {
        this.id = id;
    }

    public static Tenant create(String tenantId) {
        if (tenantId == null || !tenantId.matches("[A-Za-z0-9_-][A-Za-z0-9_.-]*")) {
            throw new IllegalArgumentException(String.format("Tenant inválido: '%s'", tenantId));
        }
        return new Tenant(tenantId);
    }
}
