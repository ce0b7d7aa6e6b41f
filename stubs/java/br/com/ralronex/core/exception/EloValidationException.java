// Stand-in for the maker's core library (not served by any registry): business validation error, answered with 400.
package br.com.ralronex.core.exception;

public class EloValidationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public EloValidationException(String message) {
        super(message);
    }

}
