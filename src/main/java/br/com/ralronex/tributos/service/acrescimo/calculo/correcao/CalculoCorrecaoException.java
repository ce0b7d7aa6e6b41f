package br.com.ralronex.tributos.service.acrescimo.calculo.correcao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.acrescimo.IndiceCorrecao;

import java.time.LocalDate;

/**
 * A monetary correction that the configured indices and periods cannot compute.
 */
public class CalculoCorrecaoException extends EloValidationException {

    public CalculoCorrecaoException(String message) {
        super(message);
    }

    public static CalculoCorrecaoException valorIndiceNotDefined(LocalDate data, IndiceCorrecao indiceCorrecao) {
        return new CalculoCorrecaoException(String.format("Valor do índice de correção %s não definido para a data %s.",
                indiceCorrecao.getDescricao(), data));
    }

    public static CalculoCorrecaoException periodoFormaCorrecaoNotDefined(FormaCorrecao formaCorrecao, LocalDate data) {
        return new CalculoCorrecaoException(String.format("Período da forma de correção %s não definido para a data %s.",
                formaCorrecao.getDescricao(), data));
    }

    public static CalculoCorrecaoException valorIndiceNotFound(LocalDate data) {
        return new CalculoCorrecaoException(String.format("Valor do índice de correção não encontrado para a data %s.", data));
    }
}
