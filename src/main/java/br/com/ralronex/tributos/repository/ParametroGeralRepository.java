/*
 * Repository of ParametroGeral, the general parameters read by parameter name and module; empty
 * when absent.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ParametroGeral;

import java.util.Optional;

public interface ParametroGeralRepository extends CrudRepository<ParametroGeral, Long> {

    Optional<ParametroGeral> findByParametroAndModulo(String parametro, String modulo);
}
