/*
 * Declares the custom parcelamento queries that ParcelamentoRepositoryImpl runs from SQL resource
 * files. Three of them look up debt and installment rows for one id, one gives a yes-or-no answer
 * for that id, and one is a filtered search for batch reversal.
 */
package br.com.ralronex.tributos.repository.parcelamento;

import br.com.ralronex.tributos.dto.parcelamento.EstornoParcelamentoEmLoteDTO;
import br.com.ralronex.tributos.dto.parcelamento.FiltroEstornoParcelamentoEmLoteDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDebitoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDebitoParcelasDTO;

import java.util.List;

public interface ParcelamentoRepositoryCustom {

	List<ParcelamentoDebitoDTO> findParcelamentoDebitoOrigem(Long id);

	List<ParcelamentoDebitoDTO> findParcelamentoDebitoNovo(Long id);

	List<ParcelamentoDebitoParcelasDTO> findParcelamentoDebitoParcelas(Long id);

	Boolean parcelamentoComDebitosQuitados(Long id);

	List<EstornoParcelamentoEmLoteDTO> findParcelamentosParaEstornoEmLote(
			FiltroEstornoParcelamentoEmLoteDTO filtroEstornoParcelamento, Long entidade, Long exercicio);

}
