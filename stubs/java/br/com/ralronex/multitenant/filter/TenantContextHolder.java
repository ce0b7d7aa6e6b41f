// Stand-in for the maker's multitenancy library (not served by any registry): one fixed tenant, no multitenancy.
package br.com.ralronex.multitenant.filter;

/**
 * This installation runs on premise with one database (multitenant.enabled=false), so no request
 * ever carries a tenant. The tenant id is the fixed {@link #DEFAULT_TENANT}, used for file storage
 * keys and notifications, and {@link #hasTenant()} is false.
 */
public final class TenantContextHolder {

    public static final String DEFAULT_TENANT = "tributos";

    private TenantContextHolder() {
    }

    public static String getCurrentTenantId() {
        return DEFAULT_TENANT;
    }

    /**
     * Always false: no tenant is resolved per request in on-premise mode.
     */
    public static boolean hasTenant() {
        return false;
    }
}
