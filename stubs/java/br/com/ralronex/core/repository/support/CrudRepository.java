// Stand-in for the maker's core library (not served by any registry): base interface of the entity repositories.
package br.com.ralronex.core.repository.support;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Spring Data JPA repository with specification support and a null-returning lookup by id.
 */
@NoRepositoryBean
public interface CrudRepository<T, ID> extends JpaRepository<T, ID>, JpaSpecificationExecutor<T> {

    /**
     * @return the entity with the given id, or null when there is none
     */
    default T findOne(ID id) {
        return id == null ? null : findById(id).orElse(null);
    }

}
