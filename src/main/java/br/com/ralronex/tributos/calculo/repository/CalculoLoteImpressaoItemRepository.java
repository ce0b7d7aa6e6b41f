/*
 * Spring Data queries over a calculation's print-lot items, reached through item, lot, generation
 * batch and calculation. Every query orders by the lot's ordem and then the item's ordem, so
 * results follow the lots' print order.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.domain.CalculoLoteImpressaoItem;
import br.com.ralronex.tributos.enums.SituacaoCarne;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CalculoLoteImpressaoItemRepository extends CrudRepository<CalculoLoteImpressaoItem, Long> {

    /**
     * Returns the cadastros themselves rather than ids, and a cadastro placed in more than one lot
     * appears once per item. The path through calculoCadastro is an inner join, so items without a
     * cadastro are skipped.
     */
    @Query("select i.calculoCadastro from CalculoLoteImpressaoItem i "
            + "where i.calculoLoteImpressao.calculoGeracaoLote.calculo.id = :idCalculo order by i.calculoLoteImpressao.ordem, i.ordem")
    List<CalculoCadastro> findAllCalculoCadastroInAnyLoteByCalculoId(@Param("idCalculo") Long idCalculo);

    /**
     * The items of every print lot of the calculation, in lot order; with apenasCarneComErro only
     * those whose carnê failed.
     */
    @Query("select i.id from CalculoLoteImpressaoItem i where i.calculoLoteImpressao.calculoGeracaoLote.calculo.id = :idCalculo "
            + "and (:apenasCarneComErro = false or i.calculoCadastro.situacaoCarne = :erro) "
            + "order by i.calculoLoteImpressao.ordem, i.ordem")
    List<Long> findIdsByCalculoId(@Param("idCalculo") Long idCalculo, @Param("apenasCarneComErro") boolean apenasCarneComErro,
                                  @Param("erro") SituacaoCarne erro);

    /**
     * The items of the calculation's print lots whose carnê was generated, in lot order.
     */
    @Query("select i.id from CalculoLoteImpressaoItem i where i.calculoLoteImpressao.calculoGeracaoLote.calculo.id = :idCalculo "
            + "and i.calculoCadastro.numeroCarne is not null order by i.calculoLoteImpressao.ordem, i.ordem")
    List<Long> findIdsComCarneByCalculoId(@Param("idCalculo") Long idCalculo);
}
