// Stand-in for the maker's core library (not served by any registry): generic read-only REST controller base.
package br.com.ralronex.core.resource.support;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.service.support.ReadOnlyService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Read endpoints under the subclass's {@code @RequestMapping}: {@code GET ?search=<rsql>} with
 * paging, and {@code GET /{id}}. The service for T and ID is injected by its generic type.
 */
public abstract class ReadOnlyResource<T, ID> {

    @Autowired
    private ReadOnlyService<T, ID> service;

    public ReadOnlyService<T, ID> getService() {
        return service;
    }

    @GetMapping
    public ResponseEntity<Page<T>> findAll(@RequestParam(value = "search", required = false) String search, Pageable pageable) {
        return ResponseEntity.ok(getService().findByRsql(search, pageable));
    }

    @GetMapping("/{id}")
    public ResponseEntity<T> findById(@PathVariable("id") ID id) {
        return ResponseEntity.ok(getService().findById(id).orElseThrow(() -> notFound(id)));
    }

    protected RestException notFound(ID id) {
        return RestException.notFound(String.format("Registro não encontrado: %s", id));
    }

}
