/*
 * Debit queries that go beyond derived methods: the header, parcelas and tributos shown when one
 * debit is consulted, and what touched a single parcela (cancellations, payments, tributos). It
 * also covers the debits tied to one payment, counts and lists of constituted debits, and
 * selection of open dívida ativa for certificates, in batch or one debit at a time. A parcela is
 * addressed by a Debito plus its number. The CDA batch filter arrives as JSON text.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.dto.DebitoConstituidoItemDTO;
import br.com.ralronex.tributos.dto.DebitoConsultaCancelamentoPorParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoConsultaCreditoPorParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoConsultaDTO;
import br.com.ralronex.tributos.dto.DebitoConsultaTributoPorParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoDetalheParcelasDTO;
import br.com.ralronex.tributos.dto.DebitoDividaAtivaAvulsaDTO;
import br.com.ralronex.tributos.dto.DebitoGeracaoDividaAtivaAvulsaDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDividaAtivaAvulsaDTO;
import br.com.ralronex.tributos.dto.documento.cda.DebitoGeracaoCdaDTO;

import java.util.List;

public interface DebitoCustomRepository {

    /**
     * Fails with a validation error, rather than returning null, when the id matches no debit.
     */
    DebitoConsultaDTO findDebitoConsulta(Long idDebito);

    List<DebitoConsultaDTO.Parcela> findDebitosParcelasConsulta(Long idDebito);

    List<DebitoConsultaDTO.Tributo> findDebitosTributosConsulta(Long idDebito);

    DebitoDetalheParcelasDTO findDebitosParcelasByIdAndParcela(Long idDebito, Long parcela);

    List<DebitoConsultaCancelamentoPorParcelaDTO> findCancelamentosPorParcela(Debito debito, Long parcela);

    List<DebitoConsultaCreditoPorParcelaDTO> findCreditosPorParcelas(Debito debito, Long parcela);

    List<DebitoConsultaTributoPorParcelaDTO> findTributosPorParcelas(Debito debito, Long parcela);

    List<DebitoIdDTO> findDebitosIdRelacionadosPagamento(Long entidade, Long exercicioPagamento, Long pagamento);

    /**
     * Counts distinct constituted debits; null filter fields apply no condition.
     */
    Long totalDebitosConstituidos(FiltroConsultaDebitoDTO filtro);

    /**
     * The tributos of the open parcelas in dívida ativa of the entidade that match the filter (the
     * JSON of GeracaoLoteCdaDTO.filterWithValues) and are in no certificate still in force.
     */
    List<DebitoGeracaoCdaDTO> findDebitosGeracaoCDA(String filtro, Long entidade);

    List<DebitoDividaAtivaAvulsaDTO> findDebitosDividaAtivaAvulsa(FiltroConsultaDebitoDividaAtivaAvulsaDTO filtro);

    /**
     * Only the debit's idDebito is used; entidade confines it to one entidade.
     */
    List<DebitoGeracaoDividaAtivaAvulsaDTO> findDebitogeracaoCDAAvulsa(DebitoDividaAtivaAvulsaDTO debito, Long entidade);

    List<DebitoConstituidoItemDTO> findAllDebitoConstituidoById(FiltroConsultaDebitoDTO filtro, Long idDebito);
}
