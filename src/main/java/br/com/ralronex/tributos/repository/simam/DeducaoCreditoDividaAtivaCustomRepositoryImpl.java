/*
 * Runs native SQL through a NamedParameterJdbcTemplate for credit deductions on dívida ativa,
 * always filtered by an entity id and an inclusive-or-exclusive date range defined by the SQL
 * resources. The "carga existente" query is the core: getCargaExistenteDeducaoCreditoDividaAtiva
 * lists it, verificarErrors checks its rows for missing references, and atualizaValorFinal embeds
 * it three times in an update that writes vldeducao and dsMotivo. Its text comes in a Postgres and
 * an Oracle variant, both read when the instance is built and chosen per call by the data source's
 * database type. The lançamento queries are read from resources on every call instead.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.simam.DeducaoCreditoDividaAtivaCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.DeducaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DeducaoCreditoDividaAtivaMaDTO;

import java.sql.Date;
import java.sql.Types;
import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.repository.query.Param;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

import static br.com.ralronex.core.utils.FileUtils.readResourceAsString;
import static br.com.ralronex.tributos.util.SqlUtils.getDatabaseType;
import static java.util.Objects.isNull;
import static java.util.stream.Collectors.joining;
import static org.springframework.batch.support.DatabaseType.POSTGRES;

@Repository
@RequiredArgsConstructor
public class DeducaoCreditoDividaAtivaCustomRepositoryImpl implements DeducaoCreditoDividaAtivaCustomRepository {

    /**
     * Both variants are read when the bean is built, whichever database is in use, so a change to
     * either resource needs a restart to take effect.
     */
    private final String sqlCargaExistentePostgres = readResourceAsString("sql/simam/deducaoCreditoDividaAtivaCargaExistente_postgres.sql");
    private final String sqlCargaExistenteOracle = readResourceAsString("sql/simam/deducaoCreditoDividaAtivaCargaExistente_oracle.sql");
    /**
     * These keys must match the named placeholders (:dataInicial, :dataFinal, :entidade,
     * :idPessoa) inside the SQL resources, since the template binds by name.
     */
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String ENTIDADE = "entidade";
    private static final String PESSOA = "idPessoa";
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @Override
    public List<DeducaoCreditoDividaAtivaCargaExistenteDTO> getCargaExistenteDeducaoCreditoDividaAtiva(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        // Date.valueOf throws NullPointerException for a null LocalDate, so a missing date fails
        // here before any SQL runs; Types.DATE fixes the JDBC type so the driver does not infer a
        // timestamp.
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        // Columns are mapped to DTO properties by name; no rows gives an empty list, not null.
        return namedParameterJdbcTemplate.query(getSqlCargaExistente(), parameters, new RalronexBeanPropertyRowMapper<>(DeducaoCreditoDividaAtivaCargaExistenteDTO.class));
    }

    // Picks the query variant matching the database behind the data source
    private String getSqlCargaExistente() {
        // The type is looked up on every call, and anything other than POSTGRES, including an
        // unrecognised database, falls back to the Oracle text.
        return POSTGRES.equals(getDatabaseType(namedParameterJdbcTemplate.getJdbcTemplate().getDataSource()))
                ? sqlCargaExistentePostgres
                : sqlCargaExistenteOracle;
    }

    /**
     * The carga query is nested three times and shares the update's parameters, so it may use only
     * :entidade, :dataInicial and :dataFinal. The valor rows for an id are summed, but dsmotivo must
     * come from at most one row per id. Only the deductions the carga query returns are updated.
     */
    private String getSqlUpdateValorFinal() {
        String sql = "update tcededucaocreditoda up " +
                "set vldeducao = (select sum(w.valor) from (%s) w where w.id = up.idtcededucaocreditoda), " +
                " dsMotivo = (select substr(w.dsmotivo, 0, 250) from (%s) w where w.id = up.idtcededucaocreditoda) " +
                "where up.idtcededucaocreditoda in (select distinct c.id from (%s) c)";
        // Each of the three calls repeats the database lookup, but all resolve to the same
        // variant, so the three subqueries are identical and the database evaluates the carga
        // query up to three times in one statement.
        return String.format(sql, getSqlCargaExistente(), getSqlCargaExistente(), getSqlCargaExistente());
    }

    @Override
    public void atualizaValorFinal(@Param("entidade") Long entidade, @Param("dataInicial") LocalDate dataInicial, @Param("dataFinal") LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        // The affected-row count is discarded, so an update that matches no deduction completes
        // silently.
        namedParameterJdbcTemplate.update(getSqlUpdateValorFinal(), parameters);
    }

    @Override
    public void verificarErrors(@Param("entidade") Long entidade, @Param("dataInicial") LocalDate dataInicial, @Param("dataFinal") LocalDate dataFinal) {
        // The carga query runs afresh here, so the check reflects the data at call time rather
        // than a list fetched earlier.
        List<DeducaoCreditoDividaAtivaCargaExistenteDTO> lista = getCargaExistenteDeducaoCreditoDividaAtiva(entidade, dataInicial, dataFinal);
        StringBuilder erros = new StringBuilder();

        // Ids of rows whose cdControleLeiAto is null are joined with ", "; for ids 7 and 12 this
        // yields "7, 12", and with no such rows the result is an empty string.
        String leiAtoNaoCadastrado = lista.stream()
                .filter(item -> isNull(item.getCdControleLeiAto()))
                .map(DeducaoCreditoDividaAtivaCargaExistenteDTO::getId)
                .map(Object::toString)
                .collect(joining(", "));
        if (StringUtils.isNotBlank(leiAtoNaoCadastrado)) {
            erros.append("\n").append("Lei/Ato não localizado para os Ids: ").append(leiAtoNaoCadastrado);
        }
        // Same collection as above, but for rows with no nrDivida; a row missing both appears in
        // both lists.
        String nrDividaNaoLocalizado = lista.stream()
                .filter(item -> isNull(item.getNrDivida()))
                .map(DeducaoCreditoDividaAtivaCargaExistenteDTO::getId)
                .map(Object::toString)
                .collect(joining(", "));
        if (StringUtils.isNotBlank(nrDividaNaoLocalizado)) {
            erros.append("\n").append("NrDivida não localizada para os Ids: ").append(nrDividaNaoLocalizado);
        }

        // Both messages are accumulated before throwing, so one exception reports every problem;
        // with only the Lei/Ato case the message is "\nLei/Ato não localizado para os Ids: 7, 12".
        if (StringUtils.isNotBlank(erros.toString())) {
            throw new EloValidationException(erros.toString());
        }
    }

    @Override
    public List<DeducaoDividaAtivaDTO> findLancamentos(@Param(PESSOA) Long idPessoa, @Param(ENTIDADE)Long entidade, @Param(DATA_INICIAL) LocalDate dataInicial, @Param(DATA_FINAL) LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(PESSOA, idPessoa);
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);
        // Only this query receives idPessoa; its resource is read on each call, unlike the carga
        // text cached in fields.
        String sqlLancamentos = readResourceAsString("sql/simam/deducaoCreditoDividaAtivaLancamentos.sql");
        return namedParameterJdbcTemplate.query(sqlLancamentos, parameters, new RalronexBeanPropertyRowMapper<>(DeducaoDividaAtivaDTO.class));
    }

    @Override
    public List<DeducaoCreditoDividaAtivaMaDTO> findLancamentosMa(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);
        // The maintenance-file query takes no idPessoa, only the entity and the date range.
        var sql = readResourceAsString("sql/simam/manutencaoarquivo/deducaoCreditoDividaAtivaMa.sql");
        return namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(DeducaoCreditoDividaAtivaMaDTO.class));
    }
}
