/*
 * Looks up the Vinculo of a given type with a JPQL query on the inherited EntityManager, in
 * addition to the CrudService operations.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.TipoVinculo;
import br.com.ralronex.tributos.domain.Vinculo;

import org.springframework.stereotype.Service;

@Service
public class VinculoService extends CrudService<Vinculo, Long> {

    /**
     * The vínculo of that type (the first by id when several have it).
     */
    public Vinculo findVinculoByTipoVinculo(TipoVinculo tipoVinculo) {
        // setMaxResults(1) together with the order by id keeps only the lowest id; no match raises
        // a validation error quoting the type's value.
        return getEm().createQuery("select v from Vinculo v where v.tipoVinculo = :tipoVinculo order by v.id", Vinculo.class)
                .setParameter("tipoVinculo", tipoVinculo).setMaxResults(1).getResultStream().findFirst()
                .orElseThrow(() -> new EloValidationException(String.format("Não há vínculo do tipo %s cadastrado.", tipoVinculo.getValue())));
    }
}
