/*
 * JPA repository of IntegracaoPatrimonial records that also exposes the custom movement and
 * totalizer reads. Spring Data routes those reads to IntegracaoPatrimonialCustomRepositoryImpl by
 * the Impl suffix convention.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.integracaocontabil.IntegracaoPatrimonial;
import br.com.ralronex.tributos.domain.integracaocontabil.IntegracaoPatrimonialPorTipoMovimentoDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface IntegracaoPatrimonialRepository extends CrudRepository<IntegracaoPatrimonial, Long>,
        IntegracaoPatrimonialCustomRepository {

    /**
     * Derived query expecting at most one integration per entidade and day; it returns null when
     * none exists, and Spring Data throws rather than choosing when there are several.
     */
    IntegracaoPatrimonial findByEntidadeAndDataMovimento(Long entidade, LocalDate dataMovimento);

    /**
     * Sums item values per movement type for one integration. The inner join drops an integration
     * without items, which then yields an empty list, and coalesce reports 0 for a type whose
     * values are all null.
     */
    @Query("select new br.com.ralronex.tributos.domain.integracaocontabil.IntegracaoPatrimonialPorTipoMovimentoDTO(i.tipoMovimento, "
            + "coalesce(sum(i.valor), 0)) from IntegracaoPatrimonial p join p.itens i where p.id = :id group by i.tipoMovimento")
    List<IntegracaoPatrimonialPorTipoMovimentoDTO> findTotaisPorTipoMovimentoAndId(@Param("id") Long id);
}
