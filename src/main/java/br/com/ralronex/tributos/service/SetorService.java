/*
 * Finds a setor by the code of its distrito and its own setor code, passing both strings straight
 * to SetorRepository; the generic CRUD operations are inherited from CrudService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Setor;
import br.com.ralronex.tributos.repository.SetorRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class SetorService extends CrudService<Setor, Long> {

    private final SetorRepository setorRepository;

    /**
     * Null when the distrito has no setor with this code.
     */
    public Setor findByDistritoDistritoAndSetor(String distrito, String setor) {
        return setorRepository.findByDistritoDistritoAndSetor(distrito, setor);
    }
}
