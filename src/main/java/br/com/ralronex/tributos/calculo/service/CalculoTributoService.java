/*
 * Reads CalculoTributo rows through ReadOnlyService's entity manager, here fetching the formulas
 * needed to calculate a group of dívidas in one exercício.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The formulas of the tributos.
 */
@Service
public class CalculoTributoService extends ReadOnlyService<CalculoTributo, Long> {

    /**
     * The formulas of the tributos of the dívidas in the exercício, with their tributo.
     */
    public List<CalculoTributo> findByDividasAndExercicioJoinFetchScript(List<Divida> dividas, Long exercicio) {
        // Join fetch loads each tributo in the same query, and distinct keeps one row per formula.
        // A formula is kept only if it has a script and some given dívida has a DividaTributo with
        // the same tributo and entidade. Ordering by id returns the formulas in a stable order.
        return getEm().createQuery("select distinct ct from CalculoTributo ct join fetch ct.tributo t where t.exercicio = :exercicio "
                        + "and ct.script is not null and exists (select 1 from DividaTributo dt where dt.divida in :dividas "
                        + "and dt.id.tributo = t.tributo and dt.id.entidade = t.entidade) order by ct.id", CalculoTributo.class)
                .setParameter("exercicio", exercicio).setParameter("dividas", dividas).getResultList();
    }
}
