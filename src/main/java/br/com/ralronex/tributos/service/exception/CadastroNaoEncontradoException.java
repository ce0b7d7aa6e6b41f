/*
 * Validation error for a cadastro that could not be found, naming its type description and number.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.TipoCadastro;

import java.util.Optional;

public class CadastroNaoEncontradoException extends EloValidationException {

    private static final long serialVersionUID = 1L;

    public CadastroNaoEncontradoException(TipoCadastro tipoCadastro, Long cadastroGeral) {
        // A null tipoCadastro leaves the description empty: a null type and number 42 give
        // "Cadastro  42 não encontrado.", with two spaces.
        super(String.format("Cadastro %s %d não encontrado.",
                Optional.ofNullable(tipoCadastro).map(TipoCadastro::getDescricao).orElse(""), cadastroGeral));
    }
}
