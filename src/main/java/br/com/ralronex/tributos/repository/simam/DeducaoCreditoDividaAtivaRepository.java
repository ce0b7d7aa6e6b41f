/*
 * Spring Data repository for DeducaoCreditoDividaAtiva with Long ids, combining inherited CRUD,
 * the custom JDBC methods, and a native query giving a year's next deduction number: the highest
 * nrdeducao plus one, or 1 when the year has none, so a year whose maximum is 41 yields 42.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.DeducaoCreditoDividaAtiva;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DeducaoCreditoDividaAtivaRepository extends CrudRepository<DeducaoCreditoDividaAtiva, Long>, DeducaoCreditoDividaAtivaCustomRepository {

    @Query(value = "select coalesce( max( tdcda.nrdeducao ), 0 ) + 1 from tceDeducaoCreditoDA tdcda " +
            " where tdcda.nranodeducao = :nrAnoDeducao ", nativeQuery = true)
    Long findNextNrDeducaoByExercicio(@Param("nrAnoDeducao") Long nrAnoDeducao);
}
