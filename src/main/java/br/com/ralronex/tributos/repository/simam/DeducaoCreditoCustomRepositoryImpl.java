/*
 * Implements the deduction-credit repository over NamedParameterJdbcTemplate, binding entidade and
 * the range dates as named parameters and mapping rows to DTOs by column name. The existing-load
 * query has a Postgres and an Oracle variant, both read at construction, and getSqlCargaExistente
 * picks one from the data source on each call. That load feeds verificarErrors, which throws
 * EloValidationException when a record lacks a lei/ato or a credit number. It also feeds the
 * update built by getSqlUpdateValorFinal.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.DeducaoCreditoCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.DeducaoCreditoDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.DeducaoCreditoMaDTO;
import br.com.ralronex.tributos.util.SqlUtils;

import java.sql.Date;
import java.sql.Types;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.support.DatabaseType;
import org.springframework.data.repository.query.Param;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class DeducaoCreditoCustomRepositoryImpl implements DeducaoCreditoCustomRepository {

    /**
     * Read once per bean instance. Both variants must use only the :entidade, :dataInicial and
     * :dataFinal names, the only ones the callers here bind.
     */
    private final String sqlCargaExistentePostgres = FileUtils.readResourceAsString("sql/simam/deducaoCreditoCargaExistente_postgres.sql");

    private final String sqlCargaExistenteOracle = FileUtils.readResourceAsString("sql/simam/deducaoCreditoCargaExistente_oracle.sql");

    private static final String DATA_INICIAL = "dataInicial";

    private static final String DATA_FINAL = "dataFinal";

    private static final String ENTIDADE = "entidade";

    private static final String PESSOA = "idPessoa";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * Returns the rows of whichever dialect variant matches the current data source. A null date
     * throws NullPointerException from Date.valueOf.
     */
    @Override
    public List<DeducaoCreditoCargaExistenteDTO> getCargaExistenteDeducaoCredito(Long entidade, LocalDate dataInicial,
                                                                                 LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();

        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        return namedParameterJdbcTemplate.query(getSqlCargaExistente(), parameters, new RalronexBeanPropertyRowMapper<>(DeducaoCreditoCargaExistenteDTO.class));
    }

    /**
     * Any database type other than POSTGRES, including one SqlUtils does not recognise, falls back
     * to the Oracle text. The data source is inspected on every call, so building one update query
     * inspects it three times.
     */
    private String getSqlCargaExistente() {
        return DatabaseType.POSTGRES.equals(SqlUtils.getDatabaseType(namedParameterJdbcTemplate.getJdbcTemplate().getDataSource())) ? sqlCargaExistentePostgres : sqlCargaExistenteOracle;
    }

    private String getSqlUpdateValorFinal() {
        // The load query is embedded three times, and all copies share :entidade, :dataInicial and
        // :dataFinal. vldeducao sums every matching row, so two rows of 10 and 5 store 15. The
        // dsMotivo subquery must return at most one row per id. Only the load's records are updated.
        return String.format("update tcededucaocredito up set " +
                "vldeducao = (select sum(w.valor) from (%s) w where w.id = up.idtcededucaocredito), " +
                " dsMotivo = (select substr(w.dsmotivo, 0, 250) from (%s) w where w.id = up.idtcededucaocredito)" +
                " where up.idtcededucaocredito in (select distinct c.id from (%s) c)",
            getSqlCargaExistente(), getSqlCargaExistente(), getSqlCargaExistente());
    }

    @Override
    public void atualizaValorFinal(@Param(ENTIDADE) Long entidade, @Param(DATA_INICIAL) LocalDate dataInicial, @Param(DATA_FINAL) LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);
        // If the load returns no rows, the IN list is empty and no row is updated.
        namedParameterJdbcTemplate.update(getSqlUpdateValorFinal(), parameters);
    }

    /**
     * Both checks read the same load list, so they report against one snapshot of the range. An
     * empty list ends without an exception.
     */
    @Override
    public void verificarErrors(@Param(ENTIDADE) Long entidade, @Param(DATA_INICIAL) LocalDate dataInicial, @Param(DATA_FINAL) LocalDate dataFinal) {
        List<DeducaoCreditoCargaExistenteDTO> lista = getCargaExistenteDeducaoCredito(entidade, dataInicial, dataFinal);

        StringBuilder erros = new StringBuilder();
        // Ids are joined with ", ", so records 3 and 8 with a null cdControleLeiAto produce
        // "Lei/Ato não localizado para os Ids: 3, 8" after a leading newline.
        String leiAtoNaoCadastrado = lista.stream().filter(item -> Objects.isNull(item.getCdControleLeiAto()))
            .map(DeducaoCreditoCargaExistenteDTO::getId)
            .map(Object::toString)
            .collect(Collectors.joining(", "));
        if (StringUtils.isNotBlank(leiAtoNaoCadastrado)) {
            erros.append("\n").append("Lei/Ato não localizado para os Ids: ").append(leiAtoNaoCadastrado);
        }

        // Uses the same pattern, keyed on a null nrCredito. A record missing both values appears
        // in both lines.
        String nrCreditoNaoLocalizado = lista.stream().filter(item -> Objects.isNull(item.getNrCredito()))
            .map(DeducaoCreditoCargaExistenteDTO::getId)
            .map(Object::toString)
            .collect(Collectors.joining(", "));
        if (StringUtils.isNotBlank(nrCreditoNaoLocalizado)) {
            erros.append("\n").append("NrCredito não localizado para os Ids: ").append(nrCreditoNaoLocalizado);
        }

        // One exception carries every message line gathered above.
        if (StringUtils.isNotBlank(erros.toString())) {
            throw new EloValidationException(erros.toString());
        }
    }

    /**
     * Unlike the active-debt monetary-update lookup, every value including idPessoa is bound as a
     * parameter and the resource text is passed unchanged. The file is reread on each call.
     */
    @Override
    public List<DeducaoCreditoDTO> findLancamentos(@Param(PESSOA) Long idPessoa, @Param(ENTIDADE) Long entidade, @Param(DATA_INICIAL) LocalDate dataInicial, @Param(DATA_FINAL) LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(PESSOA, idPessoa);
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        String sqlLancamentos = FileUtils.readResourceAsString("sql/simam/deducaoCreditoLancamentos.sql");

        return namedParameterJdbcTemplate.query(sqlLancamentos, parameters, new RalronexBeanPropertyRowMapper<>(DeducaoCreditoDTO.class));
    }

    /**
     * Uses the same bindings without idPessoa and reads the maintenance-file resource on each
     * call.
     */
    @Override
    public List<DeducaoCreditoMaDTO> findLancamentosMa(Long entidade,
                                                       LocalDate dataInicial,
                                                       LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        final String sql = FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/deducaoCreditoMa.sql");

        return namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(DeducaoCreditoMaDTO.class));
    }
}
