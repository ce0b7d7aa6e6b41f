/*
 * Validation exception for filter parameters that cannot be used.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.EloValidationException;

public class GenerateMultiValueFilterException extends EloValidationException {

    public GenerateMultiValueFilterException(String message) {
        super(message);
    }

    /**
     * Prefixes the given list. For example, invalidFilters("a, b") gives the message "Filtros
     * inválidos: a, b".
     */
    public static GenerateMultiValueFilterException invalidFilters(String invalidFilters) {
        return new GenerateMultiValueFilterException("Filtros inválidos: " + invalidFilters);
    }
}
