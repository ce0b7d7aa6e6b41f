/*
 * Data access for loteamentos, looked up by number alone or by number within a distrito and setor.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Loteamento;

import java.util.Optional;

public interface LoteamentoRepository extends CrudRepository<Loteamento, Long> {

    Optional<Loteamento> findByLoteamento(Long loteamento);

    /**
     * Returns null when nothing matches.
     */
    Loteamento findBySetorDistritoDistritoAndSetorSetorAndLoteamento(String distrito, String setor, Long loteamento);
}
