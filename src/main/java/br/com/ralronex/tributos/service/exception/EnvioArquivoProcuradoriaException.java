/*
 * Validation error whose message is supplied entirely by the caller.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.core.exception.EloValidationException;

/**
 * A petition already sent to the Procuradoria.
 */
public class EnvioArquivoProcuradoriaException extends EloValidationException {

    private static final long serialVersionUID = 1L;

    public EnvioArquivoProcuradoriaException(String message) {
        super(message);
    }
}
