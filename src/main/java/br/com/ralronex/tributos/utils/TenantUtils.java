package br.com.ralronex.tributos.utils;

import br.com.ralronex.multitenant.filter.TenantContextHolder;

public final class TenantUtils {

    private TenantUtils() {
    }

    public static String getIdentificadorTenant() {
        return TenantContextHolder.getCurrentTenantId();
    }
}
