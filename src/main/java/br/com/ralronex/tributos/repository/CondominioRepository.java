/*
 * Repository for Condominio by Long id, with one lookup that Spring Data derives from its method
 * name.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Condominio;

public interface CondominioRepository extends CrudRepository<Condominio, Long> {

    Condominio findBySetorDistritoDistritoAndSetorSetorAndCondominio(String distrito, String setor, Long condominio);
}
