/*
 * Spring Data repository for LancamentoCredito with a Long id that also exposes the custom SQL
 * queries of LancamentoCreditoCustomRepository. Native queries give the next credit number within
 * a year. Others rewrite each credit's launch value as the sum of its linked debit values, either
 * for a launch-date range or for one implantation control.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.LancamentoCredito;

import java.time.LocalDate;
import java.util.Optional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface LancamentoCreditoRepository extends CrudRepository<LancamentoCredito, Long>, LancamentoCreditoCustomRepository {

    /**
     * Returns the year's highest credit number plus one. Coalesce turns a year with no credits
     * into 0, so its first credit gets 1; a year whose maximum is 41 yields 42.
     */
    @Query(value = "select coalesce( max( tlc.nrCredito ), 0 ) + 1 from tceLancCredito tlc " +
            " where tlc.nranocredito = :nranocredito ", nativeQuery = true)
    Long findNextNrCreditoByExercicio(@Param("nranocredito") Long nrAnoCredito);

    /**
     * Recomputes vllancamento for every credit launched in the inclusive range as the sum of its
     * linked debit values, with null values counted as 0. A credit with no linked debit gets null,
     * since SUM over no rows is null.
     */
    @Modifying
    @Query(value = "update tcelanccredito lc " +
            " set vllancamento = (select sum(coalesce(tdlc.valor,0)) " +
            "                     from tcedebitolanccredito tdlc " +
            "                     where tdlc.idtcelanccredito = lc.idtcelanccredito) " +
            "where lc.dtlancamento between :dataInicial AND :dataFinal",
            nativeQuery = true)
    void atualizaValorFinal(@Param("dataInicial") LocalDate dataInicial, @Param("dataFinal") LocalDate dataFinal);

    /**
     * Same sum as atualizaValorFinal. The update covers only credits that have a debit linked to
     * an item of the control.
     */
    @Modifying
    @Query(value = "update tcelanccredito lc " +
            " set vllancamento = (select sum(coalesce(tdlc.valor,0)) " +
            "                     from tcedebitolanccredito tdlc " +
            "                     where tdlc.idtcelanccredito = lc.idtcelanccredito) " +
            "where exists (select 1 from tcecontroleimplantacaoitem tcii " +
            "              join tcedebitolanccredito tdlc " +
            "              on tcii.iddebitoparcelareceita = tdlc.iddebitoparcelareceita " +
            "             where tcii.idcontrole = :idControle " +
            "               and tdlc.idtcelanccredito = lc.idtcelanccredito) ",
            nativeQuery = true)
    void atualizaValorFinalByIdControle(@Param("idControle") Long idControle);

    /**
     * Looks a credit up by its number and year; the Optional is empty when no row matches.
     */
    Optional<LancamentoCredito> findByNrCreditoAndNrAnoCredito(Long nrCredito, Long nrAnoCredito);
}
