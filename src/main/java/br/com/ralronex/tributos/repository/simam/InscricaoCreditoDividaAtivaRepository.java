/*
 * Persists InscricaoCreditoDividaAtiva by Long id and inherits the entidade query of
 * InscricaoCreditoDividaAtivaCustomRepository. It derives the next debt number of a year with
 * native SQL and lists the inscriptions of a period through JPQL.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.simam.InscricaoCreditoDividaAtiva;
import br.com.ralronex.tributos.dto.simam.InscricaoCreditoDividaAtivaCargaExistenteDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * Next-number example: a highest 2024 debt number of 41 gives 42. The period query builds each DTO
 * from the whole entity through its constructor. It filters by no entidade, includes both end
 * dates and sets no order.
 */
public interface InscricaoCreditoDividaAtivaRepository extends CrudRepository<InscricaoCreditoDividaAtiva, Long>, InscricaoCreditoDividaAtivaCustomRepository {

    /**
     * Highest debt number of the year plus one, or 1 for a year with none.
     */
    @Query(value = "select coalesce(max(t.nrDivida), 0) + 1 from tceinsccreditoda t where t.nrAnoDivida = :nrAnoDivida", nativeQuery = true)
    Long findNextNrDividaByExercicio(@Param("nrAnoDivida") Long nrAnoDivida);

    /**
     * Inscriptions of the period.
     */
    @Query("select new br.com.ralronex.tributos.dto.simam.InscricaoCreditoDividaAtivaCargaExistenteDTO(i) from InscricaoCreditoDividaAtiva i "
            + "where i.dataInscricao between :dataInicial and :dataFinal")
    List<InscricaoCreditoDividaAtivaCargaExistenteDTO> getCargaExistente(@Param("dataInicial") LocalDate dataInicial,
                                                                         @Param("dataFinal") LocalDate dataFinal);
}
