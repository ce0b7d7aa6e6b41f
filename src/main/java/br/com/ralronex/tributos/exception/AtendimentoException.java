/*
 * REST exception for attendance failures. The caller picks the HTTP status for each case.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

/**
 * A desk attendance that cannot be opened, changed or closed, with the HTTP status to answer.
 */
public class AtendimentoException extends RestException {

    /**
     * A fixed serialVersionUID keeps the serialized form stable.
     */
    private static final long serialVersionUID = 1L;

    public AtendimentoException(HttpStatus status, String message) {
        super(status, message);
    }
}
