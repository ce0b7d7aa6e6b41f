/*
 * Declares one query that returns the EstornoAtualizacaoMonetariaCreditoDACargaExistenteDTO rows
 * whose reversal date falls between two dates; it takes no entidade argument.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoMonetariaCreditoDACargaExistenteDTO;

import java.time.LocalDate;
import java.util.List;

public interface EstAtualizacaoMonCreditoDACustomRepository {

    List<EstornoAtualizacaoMonetariaCreditoDACargaExistenteDTO> getCargaExistente(LocalDate dataInicial, LocalDate dataFinal);
}
