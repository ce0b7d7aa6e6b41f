/*
 * Unchecked exception that wraps a failure while paging, keeping the cause.
 */
package br.com.ralronex.tributos.exception;

public class PaginationException extends RuntimeException {

    public PaginationException(String message, Throwable cause) {
        super(message, cause);
    }
}
