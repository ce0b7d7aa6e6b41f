/*
 * Deletes the monthly movement rows of an entity and period. It runs a SQL script kept as a
 * classpath resource, inside one transaction.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.utils.FileUtils;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.time.LocalDate;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class MovimentacaoMensalCustomRepositoryImpl implements MovimentacaoMensalCustomRepository {

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public MovimentacaoMensalCustomRepositoryImpl(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    @Transactional
    @Override
    public void clearMovimentacao(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        // The script is read again on every call and must use the :entidade, :dataInicial and
        // :dataFinal placeholders bound below.
        String sql = FileUtils.readResourceAsString("sql/simam/movimentacaoMensalBatchClear.sql");
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("entidade", entidade);
        params.addValue("dataInicial", Date.valueOf(dataInicial));
        params.addValue("dataFinal", Date.valueOf(dataFinal));
        namedParameterJdbcTemplate.getJdbcTemplate();
        // executeLargeUpdate runs the statement and returns a long row count, which is discarded
        // here. Null dates would already have failed in Date.valueOf above.
        namedParameterJdbcTemplate.execute(sql, params, PreparedStatement::executeLargeUpdate);
    }
}
