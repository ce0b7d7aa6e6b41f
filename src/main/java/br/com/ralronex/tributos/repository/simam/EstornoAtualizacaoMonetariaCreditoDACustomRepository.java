/*
 * Declares two queries over a date range. findEstornos takes an Entidade object and returns
 * EstornoAtualizacaoDividaAtivaDTO, while findEstornosMa takes a Long entidade and returns
 * EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO;

import java.time.LocalDate;
import java.util.List;

public interface EstornoAtualizacaoMonetariaCreditoDACustomRepository {

    List<EstornoAtualizacaoDividaAtivaDTO> findEstornos(Entidade entidade, LocalDate dataInicial, LocalDate dataFinal);

    List<EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO> findEstornosMa(Long entidade, LocalDate dataInicial, LocalDate dataFinal);
}
