/*
 * Declares the active-debt deduction operations, mirroring DeducaoCreditoCustomRepository: load
 * existing records for an entity and a date range, check them, update their final values, and list
 * entries by person or for maintenance files.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.simam.DeducaoCreditoDividaAtivaCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.DeducaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DeducaoCreditoDividaAtivaMaDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.repository.query.Param;

/**
 * Each method takes the entity and both range dates, annotated with the same parameter names that
 * the deduction-credit implementation binds in its queries.
 */
public interface DeducaoCreditoDividaAtivaCustomRepository {
    List<DeducaoCreditoDividaAtivaCargaExistenteDTO> getCargaExistenteDeducaoCreditoDividaAtiva(@Param("entidade") Long entidade,
                                                                                                @Param("dataInicial") LocalDate dataInicial,
                                                                                                @Param("dataFinal") LocalDate dataFinal);

    /**
     * Returns nothing, so a failed check can be signalled only by throwing.
     */
    void verificarErrors(@Param("entidade") Long entidade, @Param("dataInicial") LocalDate dataInicial, @Param("dataFinal") LocalDate dataFinal);

    void atualizaValorFinal(@Param("entidade") Long entidade, @Param("dataInicial") LocalDate dataInicial, @Param("dataFinal") LocalDate dataFinal);

    /**
     * Only this lookup also takes idPessoa, placed as the first argument.
     */
    List<DeducaoDividaAtivaDTO> findLancamentos(@Param("idPessoa") Long idPessoa, @Param("entidade") Long entidade, @Param("dataInicial") LocalDate dataInicial,
                                                @Param("dataFinal") LocalDate dataFinal);

    List<DeducaoCreditoDividaAtivaMaDTO> findLancamentosMa(@Param("entidade") Long entidade,
                                                           @Param("dataInicial") LocalDate dataInicial, @Param("dataFinal") LocalDate dataFinal);
}
