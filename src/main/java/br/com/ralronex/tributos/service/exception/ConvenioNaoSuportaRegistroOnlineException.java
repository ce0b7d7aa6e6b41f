/*
 * Validation error with a fixed message for a convênio whose bank does not support online boleto
 * registration.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.core.exception.EloValidationException;

public class ConvenioNaoSuportaRegistroOnlineException extends EloValidationException {

    private static final long serialVersionUID = 1L;

    public ConvenioNaoSuportaRegistroOnlineException() {
        super("O banco do convênio não suporta registro online de boletos.");
    }
}
