/*
 * Reads the installation's entidades through the generic CrudService and exposes the main one, as
 * found by the repository, wrapped in an Optional.
 */
package br.com.ralronex.tributos.service.impl;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.repository.EntidadeRepository;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The entidades (public bodies) of the installation, by id, and the main one.
 */
@Service
@RequiredArgsConstructor
public class EntidadeServiceImpl extends CrudService<Entidade, Long> {

    private final EntidadeRepository entidadeRepository;

    @Transactional(readOnly = true)
    public Optional<Entidade> getEntidadePrincipal() {
        // A null from findByEntidadeprincipal becomes an empty Optional, so each caller decides
        // what a missing main entidade means.
        return Optional.ofNullable(entidadeRepository.findByEntidadeprincipal());
    }
}
