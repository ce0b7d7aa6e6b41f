/*
 * Spring Data repository for Pagamento that also takes on the PagamentoCustomRepository fragment.
 * It answers two existence checks over the debt payments linked to a boleto's payments, each
 * filtered by the estorno flag. It also lists a payment lot's payments in processing order. The
 * default methods fix the estorno argument to false, or split a PagamentoLoteId into its three key
 * parts, before calling the annotated queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.PagamentoId;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface PagamentoRepository extends CrudRepository<Pagamento, PagamentoId>, PagamentoCustomRepository {

    /**
     * JPQL boolean from count(pd) > 0: true as soon as one debt payment of any payment of the
     * boleto has the given estorno value, false when the boleto has none.
     */
    @Query("select count(pd) > 0 from PagamentoBoleto pb join pb.pagamentosDebito pd "
            + "where pb.boleto.id = :idBoleto and pd.estorno = :estorno")
    boolean existsPagamentoBoletoComEstorno(@Param("idBoleto") Long idBoleto, @Param("estorno") Boolean estorno);

    /**
     * Passes Boolean.FALSE, so the answer is true only when at least one debt payment under the
     * boleto is not reversed.
     */
    default Boolean existePagamentoNaoEstornadoByIdBoleto(Long idBoleto) {
        return existsPagamentoBoletoComEstorno(idBoleto, Boolean.FALSE);
    }

    /**
     * The pb.pagamento <> :pagamento test leaves out the payment being checked, so a parcela
     * tributo paid only by that payment gives false.
     */
    @Query("select count(pd) > 0 from PagamentoBoleto pb join pb.pagamentosDebito pd "
            + "where pd.id.debitoParcelaTributo = :debitoParcelaTributo and pd.estorno = :estorno "
            + "and pb.pagamento <> :pagamento")
    boolean existsOutroPagamentoDaParcelaTributo(@Param("pagamento") Pagamento pagamento,
                                                 @Param("debitoParcelaTributo") DebitoParcelaTributo debitoParcelaTributo,
                                                 @Param("estorno") Boolean estorno);

    /**
     * Another payment, not reversed, of the same tributo of the same parcela.
     */
    default Boolean existePagamentoNaoEstornadoParaMesmaParcelaTributo(Pagamento pagamento,
                                                                       DebitoParcelaTributo debitoParcelaTributo) {
        // Fixes estorno to false; reversed payments of the same parcela tributo never count.
        return existsOutroPagamentoDaParcelaTributo(pagamento, debitoParcelaTributo, Boolean.FALSE);
    }

    /**
     * Filters on the entity, the lot's exercicio and the lot number. Rows come sorted by
     * sequenciaLote with the payment id breaking ties, which keeps the order stable.
     */
    @Query("select p from Pagamento p where p.id.entidade = :entidade and p.lote.id.exercicio = :exercicio "
            + "and p.lote.id.lote = :lote order by p.sequenciaLote, p.id.pagamento")
    List<Pagamento> findByLote(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio, @Param("lote") Long lote);

    /**
     * A null pagamentoLoteId throws NullPointerException before any query runs.
     */
    default List<Pagamento> findByLoteId(PagamentoLoteId pagamentoLoteId) {
        return findByLote(pagamentoLoteId.getEntidade(), pagamentoLoteId.getExercicio(), pagamentoLoteId.getLote());
    }
}
