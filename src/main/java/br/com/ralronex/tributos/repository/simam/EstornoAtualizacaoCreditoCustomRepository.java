/*
 * Declares one query that returns EstornoAtualizacaoCreditoCargaExistenteDTO rows for a
 * reversal-date range; it takes no entidade.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoCreditoCargaExistenteDTO;

import java.time.LocalDate;
import java.util.List;

public interface EstornoAtualizacaoCreditoCustomRepository {

    List<EstornoAtualizacaoCreditoCargaExistenteDTO> getCargaExistente(LocalDate dataInicial, LocalDate dataFinal);
}
