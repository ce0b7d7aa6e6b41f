/*
 * REST exception for a contract print that fails. It keeps the status, the message and the
 * underlying cause.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

/**
 * The cause passes to the superclass, so stack traces show the original error.
 */
public class ImpressaoContratoParcelamentoException extends RestException {

    private static final long serialVersionUID = 1L;

    public ImpressaoContratoParcelamentoException(HttpStatus status, String message, Exception cause) {
        super(status, message, cause);
    }
}
