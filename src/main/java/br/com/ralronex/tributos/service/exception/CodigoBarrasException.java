/*
 * Validation error for a boleto barcode that could not be generated. The no-argument constructor
 * carries a generic message, and the factories name the boleto model or barcode whose
 * configuration is missing.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.core.exception.EloValidationException;

/**
 * The barcode of a boleto could not be generated.
 */
public class CodigoBarrasException extends EloValidationException {

    private static final long serialVersionUID = 1L;

    public CodigoBarrasException() {
        this("Não foi possível gerar o código de barras do boleto.");
    }

    public CodigoBarrasException(String message) {
        super(message);
    }

    /**
     * The id is printed with %d, so a null id shows as "null".
     */
    public static CodigoBarrasException codigoBarrasNaoConfigurado(Long idModeloBoleto) {
        return new CodigoBarrasException(String.format("Código de barras não configurado no modelo de boleto %d.", idModeloBoleto));
    }

    public static CodigoBarrasException moedaNotfound(Long idCodigoBarras) {
        return new CodigoBarrasException(String.format("Moeda não configurada no código de barras %d.", idCodigoBarras));
    }
}
