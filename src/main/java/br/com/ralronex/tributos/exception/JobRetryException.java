/*
 * Validation exception for a job restart or stop that is refused.
 */
package br.com.ralronex.tributos.exception;

import br.com.ralronex.core.exception.EloValidationException;

/**
 * A restart or stop of a job execution that cannot be done.
 */
public class JobRetryException extends EloValidationException {

    public JobRetryException(String message) {
        super(message);
    }

    public JobRetryException(String message, Throwable cause) {
        super(message);
        // initCause may be called only once, and only while no cause is set. super(message) passes
        // no cause, so this call attaches it.
        initCause(cause);
    }
}
