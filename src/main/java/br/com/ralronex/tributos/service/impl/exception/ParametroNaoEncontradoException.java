/*
 * Validation exception whose message names the missing parameter, e.g. "Parâmetro não encontrado:
 * X." for X.
 */
package br.com.ralronex.tributos.service.impl.exception;

import br.com.ralronex.core.exception.EloValidationException;

public class ParametroNaoEncontradoException extends EloValidationException {

    private static final long serialVersionUID = 1L;

    public ParametroNaoEncontradoException(String parametro) {
        super(String.format("Parâmetro não encontrado: %s.", parametro));
    }
}
