package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.RestException;

import org.springframework.http.HttpStatus;

/**
 * A batch execution that cannot be restarted, stopped or found: answered as 400.
 */
public class JobRetryException extends RestException {

    private static final long serialVersionUID = 1L;

    public JobRetryException(String message) {
        super(HttpStatus.BAD_REQUEST, message);
    }

    public JobRetryException(String message, Throwable cause) {
        super(HttpStatus.BAD_REQUEST, message, cause);
    }
}
