/*
 * Unchecked exception that carries a message and the underlying cause.
 */
package br.com.ralronex.tributos.service.exception;

public class ConvertToUpperCaseException extends RuntimeException {

    public ConvertToUpperCaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
