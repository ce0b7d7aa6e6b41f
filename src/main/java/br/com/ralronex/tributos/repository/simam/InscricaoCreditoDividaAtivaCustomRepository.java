/*
 * Declares one query that returns InscricaoDividaAtivaDTO rows for an entidade, a person id and an
 * inscription-date range.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.simam.InscricaoDividaAtivaDTO;

import java.time.LocalDate;
import java.util.List;

public interface InscricaoCreditoDividaAtivaCustomRepository {

    List<InscricaoDividaAtivaDTO> findLancamentos(Long entidade, Long idPessoa, LocalDate dataInicial, LocalDate dataFinal);
}
