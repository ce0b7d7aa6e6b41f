/*
 * CRUD service for bairros that adds one lookup by code, delegated as is to the repository.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.repository.BairroRepository;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class BairroService extends CrudService<Bairro, Long> {

    private final BairroRepository bairroRepository;

    /**
     * The bairro of this code in the cidade of the entidade principal.
     */
    public Optional<Bairro> findByBairroAndCidadeEntidadePrincipal(Long bairro) {
        // An absent bairro comes back as an empty Optional; the caller decides whether that is an
        // error.
        return bairroRepository.findByBairroAndCidadeEntidadePrincipal(bairro);
    }
}
