/*
 * Repository of Setor, resolved by distrito code and setor code; null when absent.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Setor;

public interface SetorRepository extends CrudRepository<Setor, Long> {

    Setor findByDistritoDistritoAndSetor(String distrito, String setor);
}
