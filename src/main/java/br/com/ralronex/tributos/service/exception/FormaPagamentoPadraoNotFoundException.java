/*
 * Validation error with a fixed message for when the default forma de pagamento parameter is
 * missing.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.core.exception.EloValidationException;

public class FormaPagamentoPadraoNotFoundException extends EloValidationException {

    private static final long serialVersionUID = 1L;

    public FormaPagamentoPadraoNotFoundException() {
        super("Forma de pagamento padrão (FORMA_PAGAMENTO_PADRAO) não parametrizada.");
    }
}
