// Stand-in for the maker's core library (not served by any registry): builds JPA specifications from RSQL searches.
package br.com.ralronex.core.rsql;

import java.util.Optional;

import javax.persistence.EntityManager;

import org.springframework.data.jpa.domain.Specification;

public final class RsqlUtils {

    private RsqlUtils() {
    }

    /**
     * A specification for the RSQL search over {@code type}; a null or blank search matches all.
     */
    public static <T> Specification<T> createSpecFrom(EntityManager em, Class<T> type, String search) {
        return createSpecFrom(em, type, search, Optional.empty());
    }

    /**
     * Same as {@link #createSpecFrom(EntityManager, Class, String)}; the last argument is handed to
     * {@link RsqlSpecification}.
     */
    public static <T> Specification<T> createSpecFrom(EntityManager em, Class<T> type, String search, Optional<?> options) {
        return new RsqlSpecification<>(em, search, options);
    }

}
