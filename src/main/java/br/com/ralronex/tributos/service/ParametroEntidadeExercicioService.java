/*
 * Reads parameters kept per entidade and exercício, found by module and parameter name. Every
 * lookup funnels into findByKey, and the shorter forms take the main entidade and, unless an
 * exercício is given, the current exercício from ContextService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicioEnum;
import br.com.ralronex.tributos.repository.ParametroEntidadeExercicioRepository;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Parameters kept per entidade and exercício. Lookups without those take the main entidade and
 * the current exercício.
 */
@Service
@RequiredArgsConstructor
public class ParametroEntidadeExercicioService extends CrudService<ParametroEntidadeExercicio, Long> {

    private final ParametroEntidadeExercicioRepository parametroEntidadeExercicioRepository;

    private final ContextService contextService;

    /**
     * @return the parameter, or null when it is not set
     */
    public ParametroEntidadeExercicio findByKey(Long entidade, Long exercicio, String modulo, String parametro) {
        // Only the first matching row is taken, so if several rows share a key just one is seen,
        // and no row gives null.
        return parametroEntidadeExercicioRepository
                .findFirstByEntidadeAndExercicioAndModuloAndParametro(entidade, exercicio, modulo, parametro)
                .orElse(null);
    }

    public Optional<ParametroEntidadeExercicio> findByModuloAndParametro(ModuloEnum modulo, ParametroEntidadeExercicioEnum parametro) {
        // Wraps the null-returning string lookup in an Optional, using the enums' values as the
        // module and parameter names.
        return Optional.ofNullable(findByModuloAndParametro(modulo.getValue(), parametro.getValue()));
    }

    /**
     * @return the parameter of the main entidade in the current exercício, or null
     */
    public ParametroEntidadeExercicio findByModuloAndParametro(String modulo, String parametro) {
        // Both key parts are read from the context at call time, so the result depends on which
        // entidade and exercício are current.
        return findByKey(contextService.getEntidadePrincipal(), contextService.getExercicioAtual(), modulo, parametro);
    }

    /**
     * @return the parameter of the main entidade in the given exercício, or null
     */
    public ParametroEntidadeExercicio findByExercicioAndModuloAndParametro(Long exercicio, String modulo, String parametro) {
        // Only the entidade comes from the context, so passing another exercício reads that year's
        // value.
        return findByKey(contextService.getEntidadePrincipal(), exercicio, modulo, parametro);
    }
}
