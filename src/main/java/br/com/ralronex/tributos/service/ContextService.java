/*
 * Supplies the main entidade id, queried again on every call, and the current exercise and date
 * taken from the server clock. The exercise is derived from the date, so the two always agree
 * within one call.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.repository.EntidadeRepository;

import java.time.LocalDate;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * The working context of a request: the main entidade, the current exercise and date.
 */
@Service
@RequiredArgsConstructor
public class ContextService {

    private final EntidadeRepository entidadeRepository;

    public Long getEntidadePrincipal() {
        // A missing main entidade becomes a validation error instead of a null id.
        return Optional.ofNullable(entidadeRepository.findByEntidadeprincipal())
            .map(Entidade::getId)
            .orElseThrow(() -> new EloValidationException("Entidade principal não cadastrada."));
    }

    public Long getExercicioAtual() {
        // The exercise is the year of today's date widened to a long.
        return (long) getDataAtual().getYear();
    }

    public LocalDate getDataAtual() {
        // Uses the system clock in the JVM default time zone.
        return LocalDate.now();
    }
}
