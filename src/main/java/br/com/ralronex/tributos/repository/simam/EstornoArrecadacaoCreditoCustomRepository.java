/*
 * Declares one query that returns EstornoArrecadacaoCreditoCargaExistenteDTO rows for an entidade
 * id and a reversal-date range.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.simam.EstornoArrecadacaoCreditoCargaExistenteDTO;

import java.time.LocalDate;
import java.util.List;

public interface EstornoArrecadacaoCreditoCustomRepository {

    List<EstornoArrecadacaoCreditoCargaExistenteDTO> getCargaExistente(Long entidade, LocalDate dataInicial, LocalDate dataFinal);
}
