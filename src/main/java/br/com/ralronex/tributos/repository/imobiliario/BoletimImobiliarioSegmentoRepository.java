/*
 * Stores BoletimImobiliarioSegmento records by Long id and lists those tied to one imobiliário
 * segment.
 */
package br.com.ralronex.tributos.repository.imobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.imobiliario.BoletimImobiliarioSegmento;

import java.util.List;

public interface BoletimImobiliarioSegmentoRepository extends CrudRepository<BoletimImobiliarioSegmento, Long> {

    /**
     * Derived query on the idImobiliarioSegmento property; returns an empty list when nothing
     * matches.
     */
    List<BoletimImobiliarioSegmento> findByIdImobiliarioSegmento(Long idImobiliarioSegmento);
}
