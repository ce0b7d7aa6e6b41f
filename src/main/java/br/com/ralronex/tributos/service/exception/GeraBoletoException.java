/*
 * Validation errors for boleto generation. Besides the caller's own message, two factories give
 * fixed texts: one for a reference date before today and one for a debt with nothing open to bill.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.core.exception.EloValidationException;

public class GeraBoletoException extends EloValidationException {

    private static final long serialVersionUID = 1L;

    public GeraBoletoException(String message) {
        super(message);
    }

    public static GeraBoletoException dataReferenciaMenor() {
        return new GeraBoletoException("A data de referência não pode ser anterior à data atual.");
    }

    public static GeraBoletoException debitoNaoEmiteBoleto() {
        return new GeraBoletoException("Não há débitos em aberto para emissão do boleto.");
    }
}
