/*
 * REST exception for a failed monetary update. It is always answered with HttpStatus.BAD_GATEWAY
 * (502).
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

/**
 * The AISE web service did not compute the monetary update (unreachable, refused or failed).
 */
public class AtualizacaoMonetariaException extends RestException {

    /**
     * A fixed serialVersionUID keeps the serialized form stable.
     */
    private static final long serialVersionUID = 1L;

    public AtualizacaoMonetariaException(String message) {
        super(HttpStatus.BAD_GATEWAY, message);
    }
}
