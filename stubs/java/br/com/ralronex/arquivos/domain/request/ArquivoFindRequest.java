// Stand-in for the maker's file-storage library (not served by any registry): busca request for a stored file.
package br.com.ralronex.arquivos.domain.request;

import br.com.ralronex.arquivos.domain.support.Tenant;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@RequiredArgsConstructor(staticName = "create")
public class ArquivoFindRequest {

    private final Tenant tenant;

    /**
     * Storage key within the tenant, e.g. "oxy_tributos/<uuid>".
     */
    private final String fullPath;
}
