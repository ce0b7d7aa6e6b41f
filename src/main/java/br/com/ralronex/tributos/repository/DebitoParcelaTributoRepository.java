/*
 * Reads DebitoParcelaTributo records, listing all those of one debit id for one tributo.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;

import java.util.List;

public interface DebitoParcelaTributoRepository extends CrudRepository<DebitoParcelaTributo, Long> {

    List<DebitoParcelaTributo> findByIdDebitoAndTributo(Long idDebito, String tributo);
}
