/*
 * Prepares a JdbcCursorItemReader from SQL with named parameters. The names are replaced by
 * positional markers, and a statement setter supplies their values in the order they appear. Dates
 * are bound as SQL dates, so only the day counts.
 */
package br.com.ralronex.tributos.batch.simam;

import br.com.ralronex.tributos.util.DateUtils;

import java.sql.Types;
import java.util.Date;
import java.util.Map;

import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.jdbc.core.ArgumentPreparedStatementSetter;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterUtils;
import org.springframework.jdbc.core.namedparam.ParsedSql;

/**
 * Binds :entidade, :dataInicial and :dataFinal of a reader's SQL to the job parameters of the
 * same names.
 */
public final class SimAmReaderParameters {

    private SimAmReaderParameters() {
    }

    public static void bind(JdbcCursorItemReader<?> reader, String sql, Map<String, Object> jobParameters) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("entidade", jobParameters.get("entidade"), Types.BIGINT);
        parameters.addValue("dataInicial", sqlDate(jobParameters.get("dataInicial")), Types.DATE);
        parameters.addValue("dataFinal", sqlDate(jobParameters.get("dataFinal")), Types.DATE);

        ParsedSql parsedSql = NamedParameterUtils.parseSqlStatement(sql);
        reader.setSql(NamedParameterUtils.substituteNamedParameters(parsedSql, parameters));
        // buildValueArray follows the parsed occurrences, so a name used twice in the SQL supplies
        // its value twice, keeping the values aligned with the question marks.
        reader.setPreparedStatementSetter(new ArgumentPreparedStatementSetter(NamedParameterUtils.buildValueArray(parsedSql, parameters, null)));
    }

    private static java.sql.Date sqlDate(Object date) {
        // Passing through LocalDate drops the time of day. The job parameter must hold a
        // java.util.Date, or the cast fails.
        return java.sql.Date.valueOf(DateUtils.dateToLocalDate((Date) date));
    }
}
