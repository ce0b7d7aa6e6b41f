/*
 * Looks up accounting-integration lots in three ways: by entidade, exercício, payment lot and
 * situation; by the composite payment-lot id; or, for financial lots, by bank account, movement
 * type and day. Every lookup returns a single lot or null, so a maintainer adding data must keep
 * each combination unique.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.integracaocontabil.LoteIntegracaoContabil;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.dto.integracaocontabil.SituacaoIntegracaoContabil;
import br.com.ralronex.tributos.dto.integracaocontabil.TipoMovimento;

import java.time.LocalDate;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface LoteIntegracaoContabilRepository extends CrudRepository<LoteIntegracaoContabil, Long> {

    /**
     * The derived name walks pagamentoLoteId.idLote and situacaoIntegracaoContabil. Because it
     * returns one lot, more than one match for the four values makes Spring Data throw instead of
     * picking one.
     */
    LoteIntegracaoContabil findByEntidadeAndExercicioAndPagamentoLoteIdLoteAndSituacaoIntegracaoContabil(Long entidade, Long exercicio,
                                                                                                          Long lote,
                                                                                                          SituacaoIntegracaoContabil situacao);

    /**
     * Compares the whole embedded PagamentoLoteId at once; returns null when no lot holds that id.
     */
    LoteIntegracaoContabil findByPagamentoLoteId(PagamentoLoteId id);

    /**
     * The lot of a kind of movement that one bank account (by id) got on one day.
     */
    @Query("select l from LoteIntegracaoContabil l where l.entidade = :entidade and l.exercicio = :exercicio "
            + "and l.contaBancaria.id = :idContaBancaria and l.tipoLote = :tipoLote and l.dataLote = :data")
    LoteIntegracaoContabil findLoteIntegracaoFinanceira(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio,
                                                        @Param("idContaBancaria") Long idContaBancaria,
                                                        @Param("tipoLote") TipoMovimento tipoLote, @Param("data") LocalDate data);
}
