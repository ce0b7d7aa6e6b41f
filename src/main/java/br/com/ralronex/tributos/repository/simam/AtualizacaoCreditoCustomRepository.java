/*
 * Declares the monetary-update reads: the load that already exists between two dates, and the
 * updates of one person and entidade within a date range.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoDTO;

import java.time.LocalDate;
import java.util.List;

public interface AtualizacaoCreditoCustomRepository {

    List<AtualizacaoCreditoCargaExistenteDTO> getCargaExistente(LocalDate dataInicio, LocalDate dataFinal);

    List<AtualizacaoCreditoDTO> findAtualizacoes(Long idPessoa, Long entidade, LocalDate initialDate, LocalDate finalDate);
}
