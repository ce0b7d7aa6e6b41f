/*
 * Declares three reads. A date-range load for an entidade and a load keyed only by idControle both
 * return LancamentoCreditoCargaExistenteDTO. findLancamentos returns LancamentoCreditoDTO for an
 * entidade, a person id and a range.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.simam.LancamentoCreditoCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.LancamentoCreditoDTO;

import java.time.LocalDate;
import java.util.List;

public interface LancamentoCreditoCustomRepository {

    List<LancamentoCreditoCargaExistenteDTO> getCargaExistenteLancamentoCredito(Long entidade, LocalDate dataInicial, LocalDate dataFinal);

    List<LancamentoCreditoCargaExistenteDTO> getCargaExistenteLancamentoCreditoImplantacaoSaldo(Long idControle);

    List<LancamentoCreditoDTO> findLancamentos(Long entidade, Long idPessoa, LocalDate dataInicial, LocalDate dataFinal);
}
