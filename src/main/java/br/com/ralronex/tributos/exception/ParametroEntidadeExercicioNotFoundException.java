/*
 * Validation exception, answered like other validation errors with 400, for a parameter missing
 * for an entity and year.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.EloValidationException;

public class ParametroEntidadeExercicioNotFoundException extends EloValidationException {

    /**
     * A fixed serialVersionUID keeps the serialized form stable.
     */
    private static final long serialVersionUID = 1L;

    public ParametroEntidadeExercicioNotFoundException(String message) {
        super(message);
    }
}
