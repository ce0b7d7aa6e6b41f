/*
 * Validation error for a missing boleto model. Without arguments it says no model was given; with
 * entity, exercise, dívida and forma de pagamento it names the combination that lacks a configured
 * model.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.core.exception.EloValidationException;

public class ModeloBoletoNotFoundException extends EloValidationException {

    private static final long serialVersionUID = 1L;

    public ModeloBoletoNotFoundException() {
        super("Modelo de boleto não informado.");
    }

    public ModeloBoletoNotFoundException(Long entidade, Long exercicio, Long divida, Long formaPagamento) {
        super(String.format("Modelo de boleto não configurado para a entidade %d, exercício %d, dívida %d e forma de pagamento %d.",
                entidade, exercicio, divida, formaPagamento));
    }
}
