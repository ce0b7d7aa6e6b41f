/*
 * Each movement read hands a SQL file name to the private query helper, which runs it through
 * NamedParameterJdbcTemplate with the dates bound as one list parameter and maps the rows onto
 * ItemIntegracaoPatrimonialDTO. The totalizer takes a different path: it builds a JPA Criteria
 * query on the EntityManager over IntegracaoPatrimonial and its items, optionally filtered by an
 * RSQL search. The two paths share no state beyond the injected template and entity manager.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.integracaocontabil.IntegracaoPatrimonial;
import br.com.ralronex.tributos.domain.integracaocontabil.ItemIntegracaoPatrimonial;
import br.com.ralronex.tributos.dto.integracaocontabil.ItemIntegracaoPatrimonialDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.TotalizadorIntegracaoPatrimonialDTO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Root;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.util.StringUtils;

/**
 * The movements of given days that the patrimonial integration gathers, one query per kind, and
 * the totals of the integrations an RSQL search matches.
 */
@Repository
public class IntegracaoPatrimonialCustomRepositoryImpl implements IntegracaoPatrimonialCustomRepository {

    /**
     * Classpath folder of the SQL files; query prepends it to the bare file name each method
     * passes.
     */
    private static final String PATH = "br/com/ralronex/tributos/repository/integracaocontabil/";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * Field-injected by the container, unlike the constructor-injected template; only
     * getTotalSearch uses it.
     */
    @PersistenceContext
    private EntityManager em;

    public IntegracaoPatrimonialCustomRepositoryImpl(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    @Override
    public List<ItemIntegracaoPatrimonialDTO> findInscricoesDiversas(List<LocalDate> datas) {
        // Like every movement read that delegates to query, this returns an empty list without
        // touching the database when datas is empty.
        return query("find-inscricoes-diversas-integracao-patrimonial.sql", datas);
    }

    @Override
    public List<ItemIntegracaoPatrimonialDTO> findCancelamentos(List<LocalDate> datas) {
        return query("find-cancelamentos-integracao-patrimonial.sql", datas);
    }

    @Override
    public List<ItemIntegracaoPatrimonialDTO> findEstornoCancelamentos(List<LocalDate> datas) {
        return query("find-estorno-cancelamentos-integracao-patrimonial.sql", datas);
    }

    @Override
    public List<ItemIntegracaoPatrimonialDTO> findParcelamentos(List<LocalDate> datas) {
        return query("find-parcelamentos-integracao-patrimonial.sql", datas);
    }

    @Override
    public List<ItemIntegracaoPatrimonialDTO> findEstornosParcelamentos(List<LocalDate> datas) {
        return query("find-estornos-parcelamentos-integracao-patrimonial.sql", datas);
    }

    /**
     * Nothing in this database records a parcelamento brought back after its reversal (a reversal
     * is final here), so there is no such movement to gather.
     */
    @Override
    public List<ItemIntegracaoPatrimonialDTO> findReabilitacoesParcelamentos(List<LocalDate> datas) {
        // Returns a new mutable list on every call, the same shape query gives for an empty date
        // list.
        return new ArrayList<>();
    }

    /**
     * How many integrations match and the sum of their items' values; a blank search matches all.
     */
    @Override
    public TotalizadorIntegracaoPatrimonialDTO getTotalSearch(String search) {
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<Object[]> query = cb.createQuery(Object[].class);
        Root<IntegracaoPatrimonial> root = query.from(IntegracaoPatrimonial.class);
        // A LEFT join keeps integrations that have no items, so they are still counted; their
        // missing item values add nothing to the sum.
        Join<IntegracaoPatrimonial, ItemIntegracaoPatrimonial> itens = root.join("itens", JoinType.LEFT);
        // countDistinct counts each integration once even though the join repeats it per item; for
        // example, integrations with 3 and 0 items give 4 joined rows but a count of 2.
        query.multiselect(cb.countDistinct(root), cb.sum(itens.<BigDecimal>get("valor")));
        if (StringUtils.hasText(search)) {
            // The RSQL text becomes a Specification on IntegracaoPatrimonial, and its predicate is
            // built on this same root and query, so it filters the joined rows before aggregation.
            query.where(RsqlUtils.createSpecFrom(em, IntegracaoPatrimonial.class, search).toPredicate(root, query, cb));
        }
        // An aggregate query with no group by always yields exactly one row, so getSingleResult
        // does not fail when nothing matches.
        Object[] totais = em.createQuery(query).getSingleResult();
        // SUM comes back null when no item value exists, either because nothing matched or because
        // only itemless integrations matched, so it becomes BigDecimal.ZERO; the count arrives as
        // a Long.
        return new TotalizadorIntegracaoPatrimonialDTO((Long) totais[0],
                Objects.isNull(totais[1]) ? BigDecimal.ZERO : (BigDecimal) totais[1]);
    }

    private List<ItemIntegracaoPatrimonialDTO> query(String arquivo, List<LocalDate> datas) {
        // An empty date list is answered locally with a fresh list and no SQL; a null list throws
        // here.
        if (datas.isEmpty()) {
            return new ArrayList<>();
        }
        // The whole list is bound under the name datas, and NamedParameterJdbcTemplate expands a
        // collection parameter into one placeholder per element.
        return namedParameterJdbcTemplate.query(FileUtils.readResourceAsString(PATH + arquivo),
                new MapSqlParameterSource("datas", datas),
                new RalronexBeanPropertyRowMapper<>(ItemIntegracaoPatrimonialDTO.class));
    }
}
