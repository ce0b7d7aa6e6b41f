/*
 * Looks up quadras of a setor by handing each query unchanged to SetorQuadraRepository. The
 * generic create, read, update and delete operations come from CrudService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.SetorQuadra;
import br.com.ralronex.tributos.repository.SetorQuadraRepository;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class SetorQuadraService extends CrudService<SetorQuadra, Long> {

    private final SetorQuadraRepository setorQuadraRepository;

    /**
     * Null when the setor of the distrito has no quadra with this code.
     */
    public SetorQuadra findBySetorDistritoDistritoAndSetorSetorAndQuadra(String distrito, String setor, String quadra) {
        return setorQuadraRepository.findBySetorDistritoDistritoAndSetorSetorAndQuadra(distrito, setor, quadra);
    }

    /**
     * The list comes straight from the repository; no filtering or ordering is added here.
     */
    public List<SetorQuadra> findByLoteamentoId(Long idLoteamento) {
        return setorQuadraRepository.findByLoteamentoId(idLoteamento);
    }
}
