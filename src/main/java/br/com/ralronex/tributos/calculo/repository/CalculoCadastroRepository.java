/*
 * Spring Data repository over CalculoCadastro, keyed by Long. Its one query returns only ids, in
 * ascending order, of the calculation's cadastros that have no debit. The consistente flag is a
 * parameter, so passing false lists the inconsistent cadastros instead.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CalculoCadastroRepository extends CrudRepository<CalculoCadastro, Long> {

    /**
     * The consistent cadastros of the calculation still without a debit.
     */
    @Query("select cc.id from CalculoCadastro cc where cc.calculo.id = :idCalculo and cc.consistente = :consistente "
            + "and cc.debito is null order by cc.id")
    List<Long> findIdsConsistentesSemDebito(@Param("idCalculo") Long idCalculo, @Param("consistente") Boolean consistente);
}
