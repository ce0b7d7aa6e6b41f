// Stand-in for the maker's licence-server client (not served by any registry): the licence server cannot
// be had, so this client ALWAYS REFUSES.
package br.com.ralronex.core.common.license.rest;

import br.com.ralronex.core.common.dto.RegistroDTO;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * Client of the licence server. No licence server exists here, so no registration is ever
 * confirmed: {@link #validar} always answers FALSE ("not licensed") without any network call.
 */
@Slf4j
@Component
public class LicenseClientRest {

    /**
     * Asks the licence server at url whether the registration is licensed. Always FALSE.
     */
    public Boolean validar(RegistroDTO registro, String url) {
        log.warn("Licença recusada: não há servidor de licenças disponível (url '{}', registro {})", url, registro);
        return Boolean.FALSE;
    }
}
