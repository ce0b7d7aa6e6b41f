/*
 * Declares one query that returns EstornoLancamentoCreditoCargaExistenteDTO rows for a Long
 * entidade and a reversal-date range.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.simam.EstornoLancamentoCreditoCargaExistenteDTO;

import java.time.LocalDate;
import java.util.List;

public interface EstornoLancamentoCreditoCustomRepository {

    List<EstornoLancamentoCreditoCargaExistenteDTO> getCargaExistenteEstornoLancamentoCredito(Long entidade, LocalDate dataInicial, LocalDate dataFinal);
}
