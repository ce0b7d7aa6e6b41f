// Stand-in for the maker's multitenancy library (not served by any registry): hook run when a tenant
// DataSource is registered.
package br.com.ralronex.multitenant.hook;

import javax.sql.DataSource;

/**
 * Called with each tenant DataSource as it is registered; the returned DataSource replaces it.
 * Only used when multitenant.enabled=true, which this installation never sets.
 */
public interface TenantAfterRegisterDataSource {

    DataSource process(DataSource dataSource);
}
