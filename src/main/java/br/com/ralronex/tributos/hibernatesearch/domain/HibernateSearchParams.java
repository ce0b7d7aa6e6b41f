/*
 * Bundles one full-text search over an indexed entity and builds Lucene keyword queries for it.
 * The constructor wraps the given JPA EntityManager with Hibernate Search and prepares a
 * QueryBuilder bound to the entity class once, so every create method reuses the same builder.
 * Each query skips field bridges and matches the raw indexed text. The page and the facet list are
 * only held here and exposed through the Lombok getters for the code that runs the search.
 */
package br.com.ralronex.tributos.hibernatesearch.domain;

import br.com.ralronex.tributos.hibernatesearch.facet.FacetCadastroGeral;

import java.util.List;

import javax.persistence.EntityManager;

import lombok.Getter;

import org.apache.lucene.search.Query;
import org.hibernate.search.jpa.FullTextEntityManager;
import org.hibernate.search.jpa.Search;
import org.hibernate.search.query.dsl.QueryBuilder;
import org.springframework.data.domain.Pageable;

/**
 * A search over one indexed entity: the text, the fields it is looked for in, the page and the
 * facets to count. Values are matched as indexed text (field bridges are not applied), so a number
 * or a flag is given as its text, e.g. "false".
 */
@Getter
public class HibernateSearchParams {

    /**
     * Obtained from the EntityManager passed in; the queries built here run against the index this
     * manager reaches.
     */
    private final FullTextEntityManager fullTextEntityManager;

    private final Class<?> entityClass;

    private final Pageable pageable;

    private final String search;

    private final List<String> searchFields;

    private final List<FacetCadastroGeral> facets;

    private final QueryBuilder queryBuilder;

    public HibernateSearchParams(EntityManager entityManager, Class<?> entityClass, Pageable pageable, String search,
                                 List<String> searchFields, List<FacetCadastroGeral> facets) {
        this.fullTextEntityManager = Search.getFullTextEntityManager(entityManager);
        this.entityClass = entityClass;
        this.pageable = pageable;
        this.search = search;
        this.searchFields = searchFields;
        this.facets = facets;
        // Built last because it needs the full-text manager; it is bound to entityClass, so every
        // field name given to the create methods must be a field of that entity's index.
        this.queryBuilder = fullTextEntityManager.getSearchFactory().buildQueryBuilder().forEntity(entityClass).get();
    }

    /**
     * Exact keyword match of one value on one field, e.g.
     * createQueryWithSpecificField("exclusaoLogica", "false"), using the field names that
     * FacetCadastroGeral carries.
     */
    public Query createQueryWithSpecificField(String field, String value) {
        return queryBuilder.keyword().onField(field).ignoreFieldBridge().matching(value).createQuery();
    }

    /**
     * The search text in any of the search fields, allowing small misspellings.
     */
    public Query createFuzzyQuery() {
        // toArray(new String[0]) turns the list into the varargs array onFields takes; a null
        // searchFields list throws here.
        return queryBuilder.keyword().fuzzy().onFields(searchFields.toArray(new String[0])).ignoreFieldBridge()
            .matching(search).createQuery();
    }

    /**
     * The search text, as written, in any of the search fields.
     */
    public Query createQueryFromSearchFields() {
        // Same fields and text as the fuzzy query, without the fuzzy step, so only exact terms
        // match.
        return queryBuilder.keyword().onFields(searchFields.toArray(new String[0])).ignoreFieldBridge()
            .matching(search).createQuery();
    }
}
