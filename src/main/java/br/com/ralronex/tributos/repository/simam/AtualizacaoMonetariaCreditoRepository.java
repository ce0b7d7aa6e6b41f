/*
 * CRUD on AtualizacaoMonetariaCredito by Long id, plus the next update number of a year, read by
 * native SQL from table tceatualizamonecred.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCredito;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * A year holding 1, 2 and 5 gets 6, since gaps are ignored; nothing is reserved, so the number
 * repeats until a record is saved under it.
 */
public interface AtualizacaoMonetariaCreditoRepository extends CrudRepository<AtualizacaoMonetariaCredito, Long> {

    /**
     * Highest number of the year plus one, or 1 for a year with none.
     */
    @Query(value = "select coalesce(max(t.nrAtualizacao), 0) + 1 from tceatualizamonecred t where t.nrAnoAtualizacao = :nrAnoAtualizacao", nativeQuery = true)
    Long getNrAtualizacao(@Param("nrAnoAtualizacao") Long nrAnoAtualizacao);
}
