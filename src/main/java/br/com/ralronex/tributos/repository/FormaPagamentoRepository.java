/*
 * Data access for FormaPagamento, also listing the forms used by a set of parcelamento parameters.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.FormaPagamento;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface FormaPagamentoRepository extends CrudRepository<FormaPagamento, Long> {

    /**
     * Distinct returns each form once even when several listed parameters share it. Ids with no
     * matching parameter add nothing.
     */
    @Query("select distinct p.formaPagamento from ParamParcelamento p where p.id in :parametros")
    List<FormaPagamento> findFormaPagamentoParametroParcelamento(@Param("parametros") List<Long> parametros);
}
