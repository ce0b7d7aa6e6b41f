/*
 * Persists EstornoDeducaoCreditoDividaAtiva by Long id and inherits the three queries of
 * EstornoDeducaoCreditoDACustomRepostitory. It also derives the next reversal number of a year
 * from tceDeducaoCreditoDAEst.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCreditoDividaAtiva;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Example: with numbers 4 and 9 in 2022, the next number is 10.
 */
public interface EstornoDeducaoCreditoDividaAtivaRepository extends CrudRepository<EstornoDeducaoCreditoDividaAtiva, Long>, EstornoDeducaoCreditoDACustomRepostitory {

    /**
     * Highest number of the year plus one, or 1 for a year with none.
     */
    @Query(value = "select coalesce(max(t.nrEstorno), 0) + 1 from tceDeducaoCreditoDAEst t where t.nrAnoEstorno = :nrAnoEstorno", nativeQuery = true)
    Long findNextNrEstornoByExercicio(@Param("nrAnoEstorno") Long nrAnoEstorno);
}
