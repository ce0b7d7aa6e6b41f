/*
 * Validation error naming the CPF/CNPJ for which no active person was found.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.core.exception.EloValidationException;

public class PessoaNotFoundException extends EloValidationException {

    private static final long serialVersionUID = 1L;

    public PessoaNotFoundException(String cnpjCpf) {
        super(String.format("Não foi encontrada pessoa ativa com CPF/CNPJ %s.", cnpjCpf));
    }
}
