/*
 * Declares three date-range reads, each returning its own EstornoDeducaoCredito DTO list. It does
 * not extend CrudRepository, so it offers no entity persistence.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoCreditoCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoCreditoDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoDeducaoCreditoMaDTO;

import java.time.LocalDate;
import java.util.List;

public interface EstornoDeducaoCreditoRepository {

    /**
     * findEstornos takes the Entidade object; the other two take a Long entidade.
     */
    List<EstornoDeducaoCreditoDTO> findEstornos(Entidade entidade, LocalDate dataInicial, LocalDate dataFinal);

    List<EstornoDeducaoCreditoCargaExistenteDTO> getCargaEstornoDeducaoCredito(Long entidade, LocalDate dataInicial, LocalDate dataFinal);

    List<EstornoDeducaoCreditoMaDTO> findEstornosMa(Long entidade, LocalDate dtInicio, LocalDate dtFim);
}
