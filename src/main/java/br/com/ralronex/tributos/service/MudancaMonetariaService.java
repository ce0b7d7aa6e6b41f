/*
 * Reads monetary changes, adding to the inherited CRUD a list-returning RSQL search.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.MudancaMonetaria;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class MudancaMonetariaService extends CrudService<MudancaMonetaria, Long> {

    /**
     * Every monetary change matching the RSQL search, or all of them without one.
     */
    public List<MudancaMonetaria> findByRsql(Optional<String> search) {
        // Pageable.unpaged returns every match in one page, whose content is the list; an empty
        // Optional becomes a null search.
        return findByRsql(search.orElse(null), Pageable.unpaged()).getContent();
    }
}
