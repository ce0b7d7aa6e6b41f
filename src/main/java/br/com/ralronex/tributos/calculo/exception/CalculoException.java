/*
 * Validation error, carrying only a message, for a calculation operation that its current state
 * does not allow.
 */
package br.com.ralronex.tributos.calculo.exception;

import br.com.ralronex.core.exception.EloValidationException;

/**
 * A calculation that cannot go on now, e.g. one whose carnês are still being generated.
 */
public class CalculoException extends EloValidationException {

    public CalculoException(String message) {
        super(message);
    }
}
