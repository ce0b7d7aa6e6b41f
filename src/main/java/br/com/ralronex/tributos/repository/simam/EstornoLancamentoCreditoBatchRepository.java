/*
 * Persists EstornoLancamentoCredito by Long id and derives the next reversal number of a year from
 * tceLancCreditoEst. EstornoLancamentoCreditoRepository serves the same entity together with the
 * period query.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.EstornoLancamentoCredito;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Example: a highest 2023 number of 15 gives 16.
 */
public interface EstornoLancamentoCreditoBatchRepository extends CrudRepository<EstornoLancamentoCredito, Long> {

    /**
     * Highest number of the year plus one, or 1 for a year with none.
     */
    @Query(value = "select coalesce(max(t.nrEstorno), 0) + 1 from tceLancCreditoEst t where t.nrAnoEstorno = :nrAnoEstorno", nativeQuery = true)
    Long findNextNrEstornoByExercicio(@Param("nrAnoEstorno") Long nrAnoEstorno);
}
