/*
 * Combines generic CRUD on LoteItemIntegracaoContabil by Long id with the JDBC reads that Spring
 * Data routes to LoteItemIntegracaoContabilCustomRepositoryImpl.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.integracaocontabil.LoteItemIntegracaoContabil;

import org.springframework.stereotype.Repository;

@Repository
public interface LoteItemIntegracaoContabilRepository extends CrudRepository<LoteItemIntegracaoContabil, Long>,
        LoteItemIntegracaoContabilCustomRepository {
}
