package br.com.ralronex.tributos.util;

import br.com.ralronex.tributos.security.SecurityUtils;

/**
 * The legacy (AISE) user code stamped on the records a user creates.
 */
public final class UsuarioUtils {

    private UsuarioUtils() {
    }

    public static String getUsuarioAise() {
        return SecurityUtils.getUserAise();
    }
}
