// Stand-in for the maker's core library (not served by any registry): base interface of read-only repositories.
package br.com.ralronex.core.repository.support;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.data.repository.Repository;

/**
 * The read subset of {@link CrudRepository}.
 */
@NoRepositoryBean
public interface ReadOnlyRepository<T, ID> extends Repository<T, ID> {

    Optional<T> findById(ID id);

    boolean existsById(ID id);

    List<T> findAll();

    List<T> findAll(Sort sort);

    Page<T> findAll(Pageable pageable);

    Page<T> findAll(Specification<T> specification, Pageable pageable);

    long count();

    /**
     * @return the entity with the given id, or null when there is none
     */
    default T findOne(ID id) {
        return id == null ? null : findById(id).orElse(null);
    }

}
