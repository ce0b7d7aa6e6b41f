/*
 * REST error whose HTTP status and message are both chosen by the caller.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class PermissaoDividaException extends RestException {

    private static final long serialVersionUID = 1L;

    public PermissaoDividaException(HttpStatus status, String message) {
        super(status, message);
    }
}
