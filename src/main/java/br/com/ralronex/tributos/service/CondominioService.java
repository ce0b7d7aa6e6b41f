/*
 * Looks up a condomínio by the distrito and setor codes of its setor plus its own number,
 * delegating straight to the repository.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Condominio;
import br.com.ralronex.tributos.repository.CondominioRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class CondominioService extends CrudService<Condominio, Long> {

    private final CondominioRepository condominioRepository;

    /**
     * Null when the setor of the distrito has no condomínio with this code.
     */
    public Condominio findBySetorDistritoDistritoAndSetorSetorAndCondominio(String distrito, String setor, Long condominio) {
        // All three arguments go to the repository unchanged, with no null check here.
        return condominioRepository.findBySetorDistritoDistritoAndSetorSetorAndCondominio(distrito, setor, condominio);
    }
}
