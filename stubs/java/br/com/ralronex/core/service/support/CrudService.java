// Stand-in for the maker's core library (not served by any registry): generic CRUD service base.
package br.com.ralronex.core.service.support;

import org.springframework.security.core.Authentication;
import org.springframework.transaction.annotation.Transactional;

/**
 * Read operations plus save and delete with hooks. The authentication may be null.
 */
public abstract class CrudService<T, ID> extends ReadOnlyService<T, ID> {

    /**
     * Runs {@link #beforeEdit} when the entity already exists, then {@link #beforeSave}, then
     * saves.
     */
    @Transactional
    public T save(T entity, Authentication authentication) {
        if (exists(entity)) {
            beforeEdit(entity);
        }
        beforeSave(entity, authentication);
        return getCrudRepository().save(entity);
    }

    /**
     * Runs {@link #beforeDelete}, then deletes.
     */
    @Transactional
    public void delete(T entity, Authentication authentication) {
        beforeDelete(entity, authentication);
        getCrudRepository().delete(entity);
    }

    protected void beforeSave(T entity, Authentication authentication) {
    }

    protected void beforeDelete(T entity, Authentication authentication) {
    }

    protected void beforeEdit(T entity) {
    }

    @SuppressWarnings("unchecked")
    private boolean exists(T entity) {
        Object id = entityInformation().getId(entity);
        // A lookup by id, unlike a query, does not flush the pending changes before beforeSave runs.
        return id != null && getEm().find(entityInformation().getJavaType(), id) != null;
    }

}
