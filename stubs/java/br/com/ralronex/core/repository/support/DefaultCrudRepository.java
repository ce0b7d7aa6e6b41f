// Stand-in for the maker's core library (not served by any registry): repository used for entities that have no CrudRepository interface.
package br.com.ralronex.core.repository.support;

import javax.persistence.EntityManager;

import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;

/**
 * A plain {@link SimpleJpaRepository} seen as a {@link CrudRepository}. The CRUD services build one
 * when the application declares no repository interface for their entity.
 */
public class DefaultCrudRepository<T, ID> extends SimpleJpaRepository<T, ID> implements CrudRepository<T, ID> {

    public DefaultCrudRepository(JpaEntityInformation<T, ?> entityInformation, EntityManager entityManager) {
        super(entityInformation, entityManager);
    }

}
