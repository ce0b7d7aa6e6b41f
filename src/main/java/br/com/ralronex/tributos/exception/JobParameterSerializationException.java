/*
 * Unchecked exception that wraps the error raised while reading a job parameter back from JSON.
 */
package br.com.ralronex.tributos.exception;

/**
 * A job parameter kept as JSON that cannot be read back into its type.
 */
public class JobParameterSerializationException extends RuntimeException {

    /**
     * The cause is kept so that the parse error stays visible.
     */
    public JobParameterSerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
