/*
 * Repository of RegistroDomain, read by module and name; empty when no row matches.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.RegistroDomain;

import java.util.Optional;

public interface RegistroDomainRepository extends CrudRepository<RegistroDomain, Long> {

    Optional<RegistroDomain> findByModuloAndNome(String modulo, String nome);
}
