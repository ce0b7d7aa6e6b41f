/*
 * CRUD service for boletim entries of a logradouro testada, with one lookup by the testada's id
 * passed straight to the repository.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.BoletimLogradouro;
import br.com.ralronex.tributos.repository.BoletimLogradouroRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class BoletimLogradouroService extends CrudService<BoletimLogradouro, Long> {

    private final BoletimLogradouroRepository boletimLogradouroRepository;

    public List<BoletimLogradouro> findByIdLogradouroTestada(Long idLogradouroTestada) {
        // The id is matched as given; a null id is passed through unchanged.
        return boletimLogradouroRepository.findByIdLogradouroTestada(idLogradouroTestada);
    }
}
