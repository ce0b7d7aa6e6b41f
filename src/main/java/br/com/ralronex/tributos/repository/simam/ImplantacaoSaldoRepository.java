/*
 * Persists ImplantacaoSaldo by Long id. Its derived finder returns the highest-id row for an
 * entidade and exercicio, or an empty Optional when none exists.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.ImplantacaoSaldo;

import java.util.Optional;

public interface ImplantacaoSaldoRepository extends CrudRepository<ImplantacaoSaldo, Long> {

    /**
     * The latest balance implantation of the entidade for the exercise.
     */
    Optional<ImplantacaoSaldo> findFirstByEntidadeAndExercicioOrderByIdDesc(Long entidade, Long exercicio);
}
