/*
 * Looks up logradouros, adding to the inherited CRUD operations a search by code limited to the
 * cidade of the entidade principal.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.repository.LogradouroRepository;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class LogradouroService extends CrudService<Logradouro, Long> {

    private final LogradouroRepository logradouroRepository;

    /**
     * The logradouro of this code in the cidade of the entidade principal.
     */
    public Optional<Logradouro> findByLogradouroAndCidadeEntidadePrincipal(Long logradouro) {
        // Delegated whole to the repository; an absent match comes back as an empty Optional.
        return logradouroRepository.findByLogradouroAndCidadeEntidadePrincipal(logradouro);
    }
}
