/*
 * Reads the next value of a named database sequence through plain JDBC, outside JPA, using the
 * injected NamedParameterJdbcTemplate.
 */
package br.com.ralronex.tributos.repository;

import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Next values of database sequences, for ids the code sets before saving.
 */
@Repository
@RequiredArgsConstructor
public class SequenceGeneratorRepository {

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * The name is folded as an unquoted identifier, so "S05IDTCELANCCREDITO" reads s05idtcelanccredito.
     */
    public Long getNextVal(String sequenceName) {
        // Each call advances the sequence. In PostgreSQL that advance is not undone by a rollback,
        // so values can leave gaps.
        return namedParameterJdbcTemplate.queryForObject("select nextval(:sequenceName)", Map.of("sequenceName", sequenceName), Long.class);
    }
}
