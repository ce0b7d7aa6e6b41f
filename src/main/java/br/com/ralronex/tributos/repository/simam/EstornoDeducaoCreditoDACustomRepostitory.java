/*
 * Declares three date-range queries, each returning its own DTO type.
 * EstornoDeducaoCreditoDividaAtivaRepository inherits all three.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoCreditoDividaAtivaCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoDeducaoCreditoDividaAtivaMaDTO;

import java.time.LocalDate;
import java.util.List;

public interface EstornoDeducaoCreditoDACustomRepostitory {

    /**
     * This method takes the Entidade object, while the other two take a Long entidade, so callers
     * must pass the matching form.
     */
    List<EstornoDeducaoDividaAtivaDTO> findLancamentos(Entidade entidade, LocalDate dataInicial, LocalDate dataFinal);

    List<EstornoDeducaoCreditoDividaAtivaCargaExistenteDTO> getCargaExistenteDeducaoCreditoDividaAtiva(Long entidade, LocalDate dataInicial, LocalDate dataFinal);

    List<EstornoDeducaoCreditoDividaAtivaMaDTO> findEstornosMa(Long entidade, LocalDate dtInicio, LocalDate dtFim);
}
