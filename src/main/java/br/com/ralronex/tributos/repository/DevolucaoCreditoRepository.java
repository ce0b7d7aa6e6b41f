/*
 * Reads DevolucaoCredito records and tells whether a refund has undone a parcela's payment by one
 * boleto.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCredito;

import org.springframework.data.jpa.repository.Query;

/**
 * The saldos of the parcela's non-reversed tributos are summed before the comparison. For tributos
 * paid 60 and 40 with 60 and 40 refunded, the sum is 0 and the result is TRUE. With only 10 of the
 * 40 refunded, the sum is 30 and the result is FALSE. No matching row gives a null sum, hence
 * null.
 */
public interface DevolucaoCreditoRepository extends CrudRepository<DevolucaoCredito, Long> {

    /**
     * True when, after the refund, nothing of the parcela stays paid by that boleto payment (the
     * refunded value reached the paid value of every tributo of the parcela), so the parcela goes
     * back to its situation before the payment. Null when the payment holds no such parcela.
     */
    @Query("select sum(pd.valorPago - pd.valorDevolvido) <= 0 from PagamentoBoleto pb join pb.pagamentosDebito pd "
        + "join pd.id.debitoParcelaTributo dpt where pb.id = :idPagamentoBoleto and pb.pagamento.id.entidade = :entidade "
        + "and pb.pagamento.id.exercicioPagamento = :exercicioPagamento and dpt.tipoCadastro = :tipoCadastro "
        + "and dpt.cadastroGeral = :cadastroGeral and dpt.divida = :divida and dpt.subDivida = :subDivida and dpt.parcela = :parcela "
        + "and pd.estorno = false")
    Boolean confirmDevolucao(Long idPagamentoBoleto, Long entidade, Long exercicioPagamento, Long tipoCadastro, Long cadastroGeral,
                             Long divida, Long subDivida, Long parcela);
}
