/*
 * Loads SQL scenarios from simam/ on the classpath into the test database, replacing placeholder
 * tokens with values derived from one entidade, exercise, month and fundamento. It also gives the
 * tests a JdbcTemplate with count and sum helpers. carregar always runs limpeza first, so
 * leftovers of an earlier run for the same entidade are gone before loading; limpar runs only that
 * script.
 */
package br.com.ralronex.tributos.batch.simam;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.util.StreamUtils;

/**
 * Loads the SIM-AM scenarios of src/test/resources/simam for one entidade, its ids taken from
 * {@code entidade * 1000}, and reads back what the jobs wrote for it.
 */
public class SimAmDados {

    private final DataSource dataSource;
    private final JdbcTemplate jdbcTemplate;
    private final Map<String, String> valores;

    public SimAmDados(DataSource dataSource, long entidade, int exercicio, String mes, long fundamentoLegal) {
        this.dataSource = dataSource;
        this.jdbcTemplate = new JdbcTemplate(dataSource);
        // For entidade 9102 and exercise 2024: {B} is 9102000, {YA} is 2023, and {A} is "7" + 9102
        // = 79102. No token occurs inside another ({Y} is not in {YA} because of the brace), so
        // the unordered iteration of Map.of doesn't change the result.
        this.valores = Map.of("{E}", String.valueOf(entidade), "{B}", String.valueOf(entidade * 1000),
                "{YA}", String.valueOf(exercicio - 1), "{Y}", String.valueOf(exercicio), "{M}", mes,
                "{A}", "7" + entidade, "{FUNDAMENTO}", String.valueOf(fundamentoLegal));
    }

    public void carregar(String... cenarios) throws Exception {
        executar("limpeza");
        for (String cenario : cenarios) {
            executar(cenario);
        }
    }

    public void limpar() throws Exception {
        executar("limpeza");
    }

    public long contar(String sql) {
        // queryForObject needs exactly one row, so these helpers suit aggregates or single-value
        // lookups.
        return jdbcTemplate.queryForObject(sql, Long.class);
    }

    public BigDecimal somar(String sql) {
        return jdbcTemplate.queryForObject(sql, BigDecimal.class);
    }

    public JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    private void executar(String cenario) throws Exception {
        // Scripts are read as UTF-8 and must exist under simam/; a missing one throws before
        // anything is run.
        String sql = StreamUtils.copyToString(new ClassPathResource("simam/" + cenario + ".sql").getInputStream(), StandardCharsets.UTF_8);
        for (Map.Entry<String, String> valor : valores.entrySet()) {
            sql = sql.replace(valor.getKey(), valor.getValue());
        }
        try (var connection = dataSource.getConnection()) {
            // Each script runs on its own connection, closed by try-with-resources, and
            // ScriptUtils splits the text into statements.
            ScriptUtils.executeSqlScript(connection, new ByteArrayResource(sql.getBytes(StandardCharsets.UTF_8)));
        }
    }
}
