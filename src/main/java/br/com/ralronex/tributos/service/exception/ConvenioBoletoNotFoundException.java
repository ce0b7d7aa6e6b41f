/*
 * Validation error naming the boleto model whose convênio is not configured; a null id prints as
 * "null".
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.core.exception.EloValidationException;

public class ConvenioBoletoNotFoundException extends EloValidationException {

    private static final long serialVersionUID = 1L;

    public ConvenioBoletoNotFoundException(Long idModeloBoleto) {
        super(String.format("Convênio não configurado no modelo de boleto %d.", idModeloBoleto));
    }
}
