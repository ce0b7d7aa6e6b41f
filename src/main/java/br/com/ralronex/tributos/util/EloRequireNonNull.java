/*
 * Checks a value for null and returns it unchanged; a null becomes a validation exception carrying
 * the caller's message.
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.core.exception.EloValidationException;

import java.util.Objects;

public final class EloRequireNonNull {

    private EloRequireNonNull() {
    }

    public static <T> T eloRequireNonNull(T objeto, String mensagem) {
        if (Objects.isNull(objeto)) {
            throw new EloValidationException(mensagem);
        }
        return objeto;
    }
}
