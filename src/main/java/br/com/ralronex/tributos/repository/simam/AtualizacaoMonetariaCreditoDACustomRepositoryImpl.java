/*
 * Reads and updates monetary-update records of active debt for a date range through a
 * NamedParameterJdbcTemplate, binding each LocalDate as a SQL DATE and mapping result columns onto
 * DTOs by name. The load query, read into sqlCargaExistente when the bean is built, feeds the bulk
 * update of vlatualizacao. getCargaExistente feeds verificarErrors, which rejects the range with
 * EloValidationException when a record lacks a lei/ato or a debt number. findLancamentos and
 * findLancamentosMa reread their SQL resource on every call.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoDACargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.AtualizacaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.AtualizacaoMonetariaCreditoDividaAtivaMaDTO;

import java.sql.Date;
import java.sql.Types;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.repository.query.Param;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Runs the active-debt monetary-update queries for a date range. Rows map onto the DTOs by column
 * name through RalronexBeanPropertyRowMapper.
 */
@Repository
@RequiredArgsConstructor
public class AtualizacaoMonetariaCreditoDACustomRepositoryImpl implements AtualizacaoMonetariaCreditoDACustomRepository {

    /**
     * Read once when the bean is built. getSqlUpdateValorFinal embeds this text as a subquery, so
     * it may use only the :dataInicial and :dataFinal names that atualizaValorFinal binds.
     */
    private final String sqlCargaExistente = FileUtils.readResourceAsString("sql/simam/atualizacaoMonetariaDACargaExistente.sql");

    private static final String ENTIDADE = "entidade";

    private static final String DATA_INICIAL = "dataInicial";

    private static final String DATA_FINAL = "dataFinal";

    private static final String PESSOA = "idPessoa";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    /**
     * Date.valueOf throws NullPointerException on a null date, and idPessoa.toString throws it on
     * a null id, so all three arguments are required.
     */
    @Override
    public List<AtualizacaoDividaAtivaDTO> findLancamentos(@Param(PESSOA) Long idPessoa, @Param(DATA_INICIAL) LocalDate dataInicial,
        @Param(DATA_FINAL) LocalDate dataFinal) {

        MapSqlParameterSource parameters = new MapSqlParameterSource();

        parameters.addValue(PESSOA, idPessoa);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        String sqlLancamentos = FileUtils.readResourceAsString("sql/simam/atualizacaoMonetariaDALancamentos.sql");

        // the placeholders are also written straight into the SQL text
        sqlLancamentos = sqlLancamentos.replace(":idPessoa", idPessoa.toString());
        // LocalDate.toString gives the ISO yyyy-MM-dd form, which is wrapped in single quotes so
        // the SQL text holds a string literal in place of each date placeholder.
        sqlLancamentos = sqlLancamentos.replace(":dataInicial", String.format("'%s'", dataInicial));
        sqlLancamentos = sqlLancamentos.replace(":dataFinal", String.format("'%s'", dataFinal));

        return namedParameterJdbcTemplate.query(sqlLancamentos, parameters, new RalronexBeanPropertyRowMapper<>(AtualizacaoDividaAtivaDTO.class));
    }

    /**
     * Lists the stored records whose dtAtualizacao falls in the range, with both ends included by
     * BETWEEN, ordered by update number and then year. A range with no records gives an empty
     * list.
     */
    @Override
    public List<AtualizacaoCreditoDACargaExistenteDTO> getCargaExistente(LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();

        parameters.addValue("dataInicial", Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue("dataFinal", Date.valueOf(dataFinal), Types.DATE);

        String sql = "select t.idTceAtualizaMoneCredDA, " +
            "        t.nrDivida, " +
            "        t.nrAnoDivida, " +
            "        t.cdControleLeiAto, " +
            "        t.idTipoAtualizacaoCredito, " +
            "        t.dtAtualizacao " +
            " from tceAtualizaMoneCredDA t " +
            " where t.dtAtualizacao between :dataInicial and :dataFinal " +
            " order by t.nrAtualizacao, t.nrAnoAtualizacao";

        return namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(AtualizacaoCreditoDACargaExistenteDTO.class));
    }

    /**
     * The embedded load query is correlated by idtceatualizamonecredda. As a scalar subquery it
     * must return at most one row per id, and a record in the range with no matching row gets a
     * null vlatualizacao.
     */
    private String getSqlUpdateValorFinal() {
        return String.format("update tceatualizamonecredda up set vlatualizacao = (select w.valor " +
            "from (%s) w where w.idtceatualizamonecredda = up.idtceatualizamonecredda) where up.dtatualizacao between :dataInicial and :dataFinal ", sqlCargaExistente);
    }

    @Override
    public void atualizaValorFinal(@Param(DATA_INICIAL) LocalDate dataInicial, @Param(DATA_FINAL) LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);
        // Runs as one statement, so every record in the range is updated together. The
        // affected-row count that update returns is discarded.
        namedParameterJdbcTemplate.update(getSqlUpdateValorFinal(), parameters);
    }

    /**
     * Both checks run over the same list loaded by getCargaExistente. An empty range yields no
     * message and no exception.
     */
    @Override
    public void verificarErrors(@Param(DATA_INICIAL) LocalDate dataInicial, @Param(DATA_FINAL) LocalDate dataFinal) {
        List<AtualizacaoCreditoDACargaExistenteDTO> lista = getCargaExistente(dataInicial, dataFinal);

        StringBuilder erros = new StringBuilder();
        String leiAtoNaoCadastrado = lista.stream().filter(item -> Objects.isNull(item.getCdControleLeiAto()))
            .map(AtualizacaoCreditoDACargaExistenteDTO::getIdTceAtualizamoneCredDA)
            .map(Object::toString)
            .collect(Collectors.joining(", "));
        // Each failing check adds a line that starts with a newline, so ids 7 and 9 missing a
        // lei/ato give "\nLei/Ato não localizado para os Ids: 7, 9".
        if (StringUtils.isNotBlank(leiAtoNaoCadastrado)) {
            erros.append("\n").append("Lei/Ato não localizado para os Ids: ").append(leiAtoNaoCadastrado);
        }

        String nrDividaNaoLocalizada = lista.stream().filter(item -> Objects.isNull(item.getNrDivida()))
            .map(AtualizacaoCreditoDACargaExistenteDTO::getIdTceAtualizamoneCredDA)
            .map(Object::toString)
            .collect(Collectors.joining(", "));
        if (StringUtils.isNotBlank(nrDividaNaoLocalizada)) {
            erros.append("\n").append("NrDivida não localizada para os Ids: ").append(nrDividaNaoLocalizada);
        }

        // Throwing only after both checks lets one exception report every missing lei/ato and debt
        // number at once.
        if (StringUtils.isNotBlank(erros.toString())) {
            throw new EloValidationException(erros.toString());
        }
    }

    /**
     * Binds entidade alongside the two dates, and reads the resource query from file on each call.
     */
    @Override
    public List<AtualizacaoMonetariaCreditoDividaAtivaMaDTO> findLancamentosMa(Long entidade,
                                                                               LocalDate dataInicial,
                                                                               LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        final String sql = FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/atualizacaoMonetariaCreditoDividaAtivaMa.sql");

        return namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(AtualizacaoMonetariaCreditoDividaAtivaMaDTO.class));
    }
}
