// Stand-in for the maker's core library (not served by any registry): fills @EloSequence fields from database sequences.
package br.com.ralronex.core.jpa.support;

import br.com.ralronex.core.jpa.support.EloSequenceCache.SequenceField;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.sql.DataSource;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate5.SessionFactoryUtils;

/**
 * Gives every null {@link br.com.ralronex.core.annotation.EloSequence} field the next value of its
 * database sequence. Persists and merges do it on their own (see {@link EloSequenceIntegrator});
 * {@link #attrNextValues} does it ahead of time.
 */
public final class EloSequenceGenerator {

    private EloSequenceGenerator() {
    }

    /**
     * Fills every null {@code @EloSequence} field of the entity now. Inside a Spring transaction
     * the values are read on the transaction's connection.
     */
    public static void attrNextValues(Object entity, SessionFactory sessionFactory, EloSequenceCache cache) {
        Dialect dialect = sessionFactory.unwrap(SessionFactoryImplementor.class).getJdbcServices().getDialect();
        DataSource dataSource = SessionFactoryUtils.getDataSource(sessionFactory);
        if (dataSource != null) {
            JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
            fill(entity, cache, field -> true, dialect, sql -> jdbcTemplate.queryForObject(sql, Long.class));
            return;
        }
        try (Session session = sessionFactory.openSession()) {
            fill(entity, cache, field -> true, dialect, sql -> session.doReturningWork(connection -> nextValue(connection, sql)));
        }
    }

    static void fill(Object entity, EloSequenceCache cache, Predicate<SequenceField> filter, Dialect dialect,
                     Function<String, Long> query) {
        for (SequenceField field : cache.getSequenceFields(entity.getClass())) {
            if (field.isEmpty(entity) && filter.test(field)) {
                field.set(entity, query.apply(dialect.getSequenceNextValString(field.getSequenceName())));
            }
        }
    }

    static long nextValue(Connection connection, String sql) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql); ResultSet resultSet = statement.executeQuery()) {
            resultSet.next();
            return resultSet.getLong(1);
        }
    }

}
