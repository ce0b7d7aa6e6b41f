// Stand-in for the maker's core library (not served by any registry): generic CRUD REST controller base.
package br.com.ralronex.core.resource.support;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.service.support.CrudService;

import javax.validation.Valid;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The read endpoints plus {@code POST}, {@code PUT /{id}} and {@code DELETE /{id}}, all handed to
 * the {@link CrudService} for T with the caller's authentication (null when anonymous).
 */
public abstract class CrudResource<T, ID> extends ReadOnlyResource<T, ID> {

    @Override
    public CrudService<T, ID> getService() {
        return (CrudService<T, ID>) super.getService();
    }

    @PostMapping
    public ResponseEntity<T> create(@RequestBody @Valid T entity) {
        return ResponseEntity.status(HttpStatus.CREATED).body(getService().save(entity, currentAuthentication()));
    }

    @PutMapping("/{id}")
    @SuppressWarnings("unchecked")
    public ResponseEntity<T> update(@PathVariable("id") ID id, @RequestBody @Valid T entity) {
        if (getService().findById(id).isEmpty()) {
            throw notFound(id);
        }
        if (entity instanceof EloEntity) {
            ((EloEntity<ID>) entity).setId(id);
        }
        return ResponseEntity.ok(getService().save(entity, currentAuthentication()));
    }

    @DeleteMapping("/{id}")
    public ResponseEntity<Void> delete(@PathVariable("id") ID id) {
        T entity = getService().findById(id).orElseThrow(() -> notFound(id));
        getService().delete(entity, currentAuthentication());
        return ResponseEntity.ok().build();
    }

    private Authentication currentAuthentication() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        return authentication instanceof AnonymousAuthenticationToken ? null : authentication;
    }

}
