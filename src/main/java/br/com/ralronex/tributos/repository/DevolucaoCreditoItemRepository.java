/*
 * Lists, per tributo of a cadastro, what a boleto payment paid and has not refunded yet, as the
 * starting items of a credit refund.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoItem;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoItemId;
import br.com.ralronex.tributos.dto.devolucaocredito.DebitoDevolucaoCreditoItemDTO;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

public interface DevolucaoCreditoItemRepository extends CrudRepository<DevolucaoCreditoItem, DevolucaoCreditoItemId> {

    /**
     * The tributos of the cadastro paid by a payment that were not reversed, with the part of
     * each not refunded yet (saldo).
     */
    @Query("select new br.com.ralronex.tributos.dto.devolucaocredito.DebitoDevolucaoCreditoItemDTO(pb.id, dpt.id, pd.valorPago - pd.valorDevolvido) "
        + "from PagamentoBoleto pb join pb.pagamentosDebito pd join pd.id.debitoParcelaTributo dpt "
        + "where pb.pagamento.id.entidade = :entidade and pb.pagamento.id.exercicioPagamento = :exercicioPagamento "
        + "and pb.pagamento.id.pagamento = :pagamento and dpt.tipoCadastro = :tipoCadastro and dpt.cadastroGeral = :cadastroGeral "
        + "and pd.estorno = false order by dpt.divida, dpt.subDivida, dpt.parcela, dpt.tributo")
    List<DebitoDevolucaoCreditoItemDTO> getDebitos(Long entidade, Long exercicioPagamento, Long pagamento, Long tipoCadastro, Long cadastroGeral);
}
