/*
 * Spring Data CrudRepository for EstornoArrecadacaoCredito with Long ids, plus custom methods and
 * a native query returning the next reversal number for a year from tceArrecadacaoTipoCreditoEst:
 * max nrEstorno plus one, with coalesce making 1 the first number when the year has no rows.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCredito;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;

public interface EstornoArrecadacaoCreditoRepository extends CrudRepository<EstornoArrecadacaoCredito, Long>, EstornoArrecadacaoCreditoCustomRepository {

    @Query(value = "select coalesce( max( tatc.nrEstorno ), 0 ) + 1 as nrEstorno from tceArrecadacaoTipoCreditoEst tatc " +
            " where tatc.nrAnoEstorno = :nrAnoEstorno ", nativeQuery = true)
    Long findNextNrEstornoByExercicio(@Param("nrAnoEstorno") Long nrAnoEstorno);
}
