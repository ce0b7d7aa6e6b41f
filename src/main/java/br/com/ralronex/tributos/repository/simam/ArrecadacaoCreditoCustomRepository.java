/*
 * Declares the custom queries over collection records for an entity and a date range, implemented
 * with named SQL parameters in ArrecadacaoCreditoCustomRepositoryImpl.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.simam.ArrecadacaoCreditoCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.ArrecadacaoCreditoDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.repository.query.Param;

public interface ArrecadacaoCreditoCustomRepository {
    /**
     * Also filters by person, binding idPessoa alongside the entity and the date range.
     */
    List<ArrecadacaoCreditoDTO> findArrecadacoes(@Param("idPessoa") Long idPessoa,
                                                 @Param("entidade") Long entidade,
                                                 @Param("dataInicial") LocalDate initialDate,
                                                 @Param("dataFinal") LocalDate finalDate);

    List<ArrecadacaoCreditoCargaExistenteDTO> getCargaExistente(@Param("entidade") Long entidade,
                                                                @Param("dataInicial") LocalDate initialDate,
                                                                @Param("dataFinal") LocalDate finalDate);

    /**
     * Throws a validation exception that lists the ids whose credit or debt number is missing, and
     * returns normally otherwise.
     */
    void verificarErrors(@Param("entidade") Long entidade,
                         @Param("dataInicial") LocalDate initialDate,
                         @Param("dataFinal") LocalDate finalDate);

    /**
     * Rewrites the stored collected value of each record that getCargaExistente finds for the same
     * arguments.
     */
    void atualizaValorFinal(@Param("entidade") Long entidade,
                            @Param("dataInicial") LocalDate initialDate,
                            @Param("dataFinal") LocalDate finalDate);
}
