/*
 * Data access for payment reversals, keyed by the composite EstornoPagamentoId, with a lookup of
 * every reversal of one payment through that payment's three-part key.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.EstornoPagamento;
import br.com.ralronex.tributos.domain.EstornoPagamentoId;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface EstornoPagamentoRepository extends CrudRepository<EstornoPagamento, EstornoPagamentoId> {

    /**
     * Reversals of one payment, oldest first.
     */
    @Query("select e from EstornoPagamento e where e.pagamento.id.entidade = :entidade "
            + "and e.pagamento.id.exercicioPagamento = :exercicioPagamento and e.pagamento.id.pagamento = :pagamento "
            + "order by e.dataEstorno, e.id.exercicio, e.id.estorno")
    List<EstornoPagamento> findEstornoPagamentoByPagamento(@Param("entidade") Long entidade,
                                                           @Param("exercicioPagamento") Long exercicioPagamento,
                                                           @Param("pagamento") Long pagamento);
}
