/*
 * Declares the deduction-credit operations for an entity and a date range: load the existing
 * records, check them, update their final values, and list entries for a person or for maintenance
 * files.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.simam.DeducaoCreditoCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.DeducaoCreditoDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DeducaoCreditoMaDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.repository.query.Param;

/**
 * In DeducaoCreditoCustomRepositoryImpl, verificarErrors rereads the load and throws when a record
 * lacks a lei/ato or a credit number. atualizaValorFinal rewrites vldeducao and dsMotivo from that
 * same load.
 */
public interface DeducaoCreditoCustomRepository {
    List<DeducaoCreditoCargaExistenteDTO> getCargaExistenteDeducaoCredito(@Param("entidade") Long entidade,
                                                                          @Param("dataInicial") LocalDate dataInicial,
                                                                          @Param("dataFinal") LocalDate dataFinal);

    void verificarErrors(@Param("entidade") Long entidade, @Param("dataInicial") LocalDate dataInicial, @Param("dataFinal") LocalDate dataFinal);

    void atualizaValorFinal(@Param("entidade") Long entidade, @Param("dataInicial") LocalDate dataInicial,
                            @Param("dataFinal") LocalDate dataFinal);

    /**
     * idPessoa is bound as a named parameter alongside the entity and both dates.
     */
    List<DeducaoCreditoDTO> findLancamentos(@Param("idPessoa") Long idPessoa, @Param("entidade") Long entidade, @Param("dataInicial") LocalDate dataInicial,
                                            @Param("dataFinal") LocalDate dataFinal);

    List<DeducaoCreditoMaDTO> findLancamentosMa(@Param("entidade") Long entidade, @Param("dataInicial") LocalDate dataInicial,
                                                @Param("dataFinal") LocalDate dataFinal);

}
