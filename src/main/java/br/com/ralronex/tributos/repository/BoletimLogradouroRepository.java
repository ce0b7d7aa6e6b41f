/*
 * Finds the street bulletins of a logradouro testada id through a derived query on that property.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.BoletimLogradouro;

import java.util.List;

public interface BoletimLogradouroRepository extends CrudRepository<BoletimLogradouro, Long> {

    List<BoletimLogradouro> findByIdLogradouroTestada(Long idLogradouroTestada);
}
