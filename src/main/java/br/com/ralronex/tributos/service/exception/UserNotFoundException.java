/*
 * REST error that always answers 401 UNAUTHORIZED with the caller's message.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

public class UserNotFoundException extends RestException {

    private static final long serialVersionUID = 1L;

    public UserNotFoundException(String message) {
        super(HttpStatus.UNAUTHORIZED, message);
    }
}
