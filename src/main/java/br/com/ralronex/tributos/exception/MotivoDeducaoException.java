/*
 * REST exception for deduction-reason errors. The caller chooses its HTTP status.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class MotivoDeducaoException extends RestException {

    /**
     * A fixed serialVersionUID keeps the serialized form stable.
     */
    private static final long serialVersionUID = 1L;

    public MotivoDeducaoException(HttpStatus status, String message) {
        super(status, message);
    }
}
