/*
 * Validation error naming the convênio that lacks a barcode type; a null id prints as "null".
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.core.exception.EloValidationException;

public class TipoCodigoBarrasBoletoNotFoundException extends EloValidationException {

    private static final long serialVersionUID = 1L;

    public TipoCodigoBarrasBoletoNotFoundException(Long idConvenio) {
        super(String.format("Tipo de código de barras não configurado no convênio %d.", idConvenio));
    }
}
