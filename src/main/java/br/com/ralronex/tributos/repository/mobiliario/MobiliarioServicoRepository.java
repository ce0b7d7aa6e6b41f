/*
 * Stores the services of mobiliário registrations and lists one registration's services for one
 * exercício.
 */
package br.com.ralronex.tributos.repository.mobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioServico;

import java.util.List;

public interface MobiliarioServicoRepository extends CrudRepository<CadastroMobiliarioServico, Long> {

    /**
     * The derived query traverses cadastroMobiliario.id and servico.exercicio; it returns an empty
     * list when nothing matches.
     */
    List<CadastroMobiliarioServico> findByCadastroMobiliarioIdAndServicoExercicio(Long idCadastroMobiliario, Long exercicio);
}
