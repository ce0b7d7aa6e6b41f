/*
 * Data access for deduction reasons. It checks whether a reason is used by payments, debit
 * cancellations or automatic payment lot lines. It also runs a paged, case-insensitive description
 * search within one entidade and exercicio.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.dto.MotivoDeducaoDTO;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface MotivoDeducaoRepository extends CrudRepository<MotivoDeducao, Long> {

    /**
     * A deduction reason is in use once a payment, a cancellation or a payment lot line took it.
     */
    @Query("select case when (exists (select 1 from PagamentoBoleto pb where pb.motivoDeducao.id = :id) "
            + "or exists (select 1 from CancelamentoDebitoItem ci where ci.motivoDesconto.id = :id) "
            + "or exists (select 1 from BaixaAutomaticaDetalhe b where b.motivoDeducao.id = :id)) then true else false end "
            + "from MotivoDeducao m where m.id = :id")
    Boolean findMotivoEmUso(@Param("id") Long id);

    /**
     * Wraps findMotivoEmUso so callers get FALSE instead of null. When the reason id does not
     * exist the query returns no row, and the result is null.
     */
    default Boolean existsMotivoMovimentacao(Long id) {
        return Boolean.TRUE.equals(findMotivoEmUso(id));
    }

    /**
     * A null descricao becomes an empty search term, giving the pattern "%%" that matches every
     * description. A "%" or "_" typed in descricao acts as a LIKE wildcard. The count query
     * repeats the same conditions so the page totals agree with the rows.
     */
    @Query(value = "select new br.com.ralronex.tributos.dto.MotivoDeducaoDTO(m.id, m.entidade, m.exercicio, m.descricao, m.tipoDeducao.id) "
            + "from MotivoDeducao m where m.exercicio = :exercicio and m.entidade = :entidade "
            + "and lower(m.descricao) like lower(concat('%', coalesce(:descricao, ''), '%'))",
            countQuery = "select count(m) from MotivoDeducao m where m.exercicio = :exercicio and m.entidade = :entidade "
            + "and lower(m.descricao) like lower(concat('%', coalesce(:descricao, ''), '%'))")
    Page<MotivoDeducaoDTO> findByEntidadeExercicioAndDescricao(@Param("exercicio") Long exercicio, @Param("entidade") Long entidade,
                                                              @Param("descricao") String descricao, Pageable pageable);
}
