/*
 * Reports a boleto validation failure through EloValidationException. Each factory builds a new
 * exception with a fixed Portuguese message for no debits, no due date, no value, or a value not
 * above zero.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.exception.EloValidationException;

/**
 * A boleto could not be generated or changed.
 */
public class BoletoException extends EloValidationException {

    private static final long serialVersionUID = 1L;

    /**
     * Takes any message, for the cases the factories do not cover.
     */
    public BoletoException(String message) {
        super(message);
    }

    public static BoletoException debitoBoletoNotFound() {
        return new BoletoException("Nenhum débito informado para gerar o boleto.");
    }

    public static BoletoException dataVencimentoNotFound() {
        return new BoletoException("Data de vencimento do boleto não informada.");
    }

    public static BoletoException valorBoletoNotFound() {
        return new BoletoException("Valor do boleto não informado.");
    }

    public static BoletoException valorBoletoDeveSerMaiorZero() {
        return new BoletoException("O valor do boleto deve ser maior que zero.");
    }
}
