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
     * saves. Nothing is flushed before the hooks have run (they may complete the entity's
     * children); an entity that came with an id is flushed once saved.
     */
    @Transactional
    public T save(T entity, Authentication authentication) {
        Object id = entityInformation().getId(entity);
        if (exists(id)) {
            beforeEdit(entity);
        }
        beforeSave(entity, authentication);
        T salvo = getCrudRepository().save(entity);
        if (id != null) {
            getEm().flush();
        }
        return salvo;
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

    /**
     * A lookup by id, unlike a query, does not flush the pending changes before the hooks run.
     */
    private boolean exists(Object id) {
        return id != null && getEm().find(entityInformation().getJavaType(), id) != null;
    }

}
