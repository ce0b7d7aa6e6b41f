/*
 * Signals a failure in monetary correction through three static factories, each formatting a
 * Portuguese message with the date in Brazilian format via DateUtils. Being an
 * EloValidationException subtype, it is caught by any handler of that type.
 */
package br.com.ralronex.tributos.service.acrescimo.calculo.correcao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.acrescimo.IndiceCorrecao;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;

/**
 * The monetary correction cannot be computed: an index or its value is missing for a date.
 */
public class CalculoCorrecaoException extends EloValidationException {

    private static final long serialVersionUID = 1L;

    public CalculoCorrecaoException(String message) {
        super(message);
    }

    /**
     * The index is named by its description, so a null indiceCorrecao throws NullPointerException
     * before the exception is built.
     */
    public static CalculoCorrecaoException valorIndiceNotDefined(LocalDate data, IndiceCorrecao indiceCorrecao) {
        return new CalculoCorrecaoException(String.format("Valor do índice %s não definido para %s.",
                indiceCorrecao.getDescricao(), DateUtils.localDateToStringFormatoBrasileiro(data)));
    }

    /**
     * For a correction form with no index covering the date, as opposed to an index that lacks a
     * value.
     */
    public static CalculoCorrecaoException periodoFormaCorrecaoNotDefined(FormaCorrecao formaCorrecao, LocalDate data) {
        return new CalculoCorrecaoException(String.format("Forma de correção %s sem índice para o período de %s.",
                formaCorrecao.getDescricao(), DateUtils.localDateToStringFormatoBrasileiro(data)));
    }

    /**
     * Carries only the date, so its message names neither an index nor a correction form.
     */
    public static CalculoCorrecaoException valorIndiceNotFound(LocalDate data) {
        return new CalculoCorrecaoException(String.format("Valor de índice não encontrado para %s.",
                DateUtils.localDateToStringFormatoBrasileiro(data)));
    }
}
