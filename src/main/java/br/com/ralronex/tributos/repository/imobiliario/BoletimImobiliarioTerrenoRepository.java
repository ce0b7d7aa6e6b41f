/*
 * Stores BoletimImobiliarioTerreno records by Long id and lists those of one imobiliário
 * registration.
 */
package br.com.ralronex.tributos.repository.imobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.imobiliario.BoletimImobiliarioTerreno;

import java.util.List;

public interface BoletimImobiliarioTerrenoRepository extends CrudRepository<BoletimImobiliarioTerreno, Long> {

    /**
     * Derived query on idCadastroImobiliario; returns an empty list when nothing matches.
     */
    List<BoletimImobiliarioTerreno> findByIdCadastroImobiliario(Long idCadastroImobiliario);
}
