/*
 * Declares the CRUD repository for ArrecadacaoCredito, combined with the custom query interface,
 * plus a native query for the next collection number.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.ArrecadacaoCredito;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ArrecadacaoCreditoRepository extends CrudRepository<ArrecadacaoCredito, Long>, ArrecadacaoCreditoCustomRepository {

    /**
     * Returns one more than the year's highest nrArrecadacao, or 1 when the year has none, because
     * coalesce turns the null max into 0; for example, a max of 41 gives 42.
     */
    @Query(value = "select coalesce( max( tatc.nrArrecadacao ), 0 ) + 1 as nrArrecadacao " +
                   "from tceArrecadacaoTipoCredito tatc " +
                   " where tatc.nrAnoArrecadacao = :nrAnoArrecadacao ", nativeQuery = true)
    Long findNextNrArrecadacaoByExercicio(@Param("nrAnoArrecadacao") Long nrAnoArrecadacao);
}
