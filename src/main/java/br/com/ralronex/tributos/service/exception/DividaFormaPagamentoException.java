/*
 * Validation error naming a dívida for which a forma de pagamento is not configured. The message
 * puts the forma first, although the constructor receives the dívida first.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.core.exception.EloValidationException;

public class DividaFormaPagamentoException extends EloValidationException {

    private static final long serialVersionUID = 1L;

    public DividaFormaPagamentoException(Long divida, Long formaPagamento) {
        super(String.format("A forma de pagamento %d não está configurada para a dívida %d.", formaPagamento, divida));
    }
}
