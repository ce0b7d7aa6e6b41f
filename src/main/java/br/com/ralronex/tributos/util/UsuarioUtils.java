/*
 * Forwards to SecurityUtils for the AISE user code of the current request, through a class that
 * cannot be instantiated.
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.tributos.security.SecurityUtils;

public final class UsuarioUtils {

    private UsuarioUtils() {
    }

    /**
     * The AISE user code of the request's token; null outside a request or without the claim.
     */
    public static String getUsuarioAise() {
        return SecurityUtils.getUserAise();
    }
}
