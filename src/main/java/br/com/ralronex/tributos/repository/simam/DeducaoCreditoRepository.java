/*
 * Spring Data repository for DeducaoCredito with Long ids, adding custom methods and a native
 * query that returns the next nrdeducao for a year: coalesce turns an empty year into 0, so the
 * first number is 1, and a year with maximum 9 yields 10.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.DeducaoCredito;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DeducaoCreditoRepository extends CrudRepository<DeducaoCredito, Long>, DeducaoCreditoCustomRepository {

    @Query(value = "select coalesce( max( tdc.nrdeducao ), 0 ) + 1 from tceDeducaoCredito tdc " +
            " where tdc.nranodeducao = :nranodeducao ", nativeQuery = true)
    Long findNextNrDeducaoByExercicio(@Param("nranodeducao") Long nranodeducao);
}
