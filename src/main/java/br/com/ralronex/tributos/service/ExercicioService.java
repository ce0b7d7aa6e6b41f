/*
 * Gives the working exercício by delegating to ContextService, so it is the year of the current
 * server date.
 */
package br.com.ralronex.tributos.service;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * The exercício (fiscal year) the entidade works in.
 */
@Service
@RequiredArgsConstructor
public class ExercicioService {

    private final ContextService contextService;

    public Long getExercicio() {
        return contextService.getExercicioAtual();
    }
}
