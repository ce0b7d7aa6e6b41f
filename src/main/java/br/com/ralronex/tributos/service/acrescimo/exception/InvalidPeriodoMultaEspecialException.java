/*
 * Validation failure named for the multa especial period; it carries only a message and adds
 * nothing to EloValidationException but its own type, so callers can catch it apart.
 */
package br.com.ralronex.tributos.service.acrescimo.exception;

import br.com.ralronex.core.exception.EloValidationException;

public class InvalidPeriodoMultaEspecialException extends EloValidationException {

    private static final long serialVersionUID = 1L;

    public InvalidPeriodoMultaEspecialException(String message) {
        super(message);
    }
}
