/*
 * Declares five operations, each over a date range bound as dataInicial and dataFinal. Two return
 * entry lists, one for a person and one for an entity, one returns the existing load, and two
 * return nothing.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoDACargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.AtualizacaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.AtualizacaoMonetariaCreditoDividaAtivaMaDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.repository.query.Param;

public interface AtualizacaoMonetariaCreditoDACustomRepository {

    /**
     * Scoped by person, where findLancamentosMa is scoped by entity instead.
     */
    List<AtualizacaoDividaAtivaDTO> findLancamentos(@Param("idPessoa") Long idPessoa,
                                                    @Param("dataInicial") LocalDate dataInicial,
                                                    @Param("dataFinal") LocalDate dataFinal);

    List<AtualizacaoCreditoDACargaExistenteDTO> getCargaExistente(@Param("dataInicial") LocalDate dataInicio,
                                                                  @Param("dataFinal") LocalDate dataFinal);

    /**
     * Declared with no return value and no entity argument, unlike its counterpart in
     * ArrecadacaoCreditoCustomRepository.
     */
    void verificarErrors(@Param("dataInicial") LocalDate dataInicio,
                         @Param("dataFinal") LocalDate dataFinal);

    void atualizaValorFinal(@Param("dataInicial") LocalDate dataInicio,
                            @Param("dataFinal") LocalDate dataFinal);

    /**
     * Only the entity, not a person, narrows this search alongside the date range.
     */
    List<AtualizacaoMonetariaCreditoDividaAtivaMaDTO> findLancamentosMa(@Param("entidade") Long entidade,
                                                                        @Param("dataInicial") LocalDate dataInicial,
                                                                        @Param("dataFinal") LocalDate dataFinal);
}
