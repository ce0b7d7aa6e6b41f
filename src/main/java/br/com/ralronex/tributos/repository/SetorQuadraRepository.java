/*
 * Repository of SetorQuadra, looked up by distrito, setor and quadra codes or by loteamento id.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.SetorQuadra;

import java.util.List;

public interface SetorQuadraRepository extends CrudRepository<SetorQuadra, Long> {

    /**
     * The derived path runs from setor to its distrito. This returns a single entity, or null when
     * none matches.
     */
    SetorQuadra findBySetorDistritoDistritoAndSetorSetorAndQuadra(String distrito, String setor, String quadra);

    List<SetorQuadra> findByLoteamentoId(Long loteamentoId);
}
