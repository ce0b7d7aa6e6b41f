/*
 * Reads and updates collection-by-credit-type records through NamedParameterJdbcTemplate around
 * one shared SQL script that selects the records already loaded for an entity and date range.
 * getCargaExistente runs that script directly. verificarErrors runs it again to check that each
 * row has the number its origin type needs. atualizaValorFinal embeds it twice in an UPDATE that
 * re-sums the collected values. findArrecadacoes runs a separate script that also filters by
 * person.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.ArrecadacaoCreditoCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.ArrecadacaoCreditoDTO;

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

@Repository
@RequiredArgsConstructor
public class ArrecadacaoCreditoCustomRepositoryImpl implements ArrecadacaoCreditoCustomRepository {

    /**
     * Loaded once when the instance is created and shared by getCargaExistente and the UPDATE
     * built in getSqlUpdateValorFinal.
     */
    private final String sqlCargaExistente = FileUtils.readResourceAsString("sql/simam/arrecadacaoCreditoCargaExistente.sql");
    /**
     * Parameter names shared by every method; they must match the :name placeholders in the SQL
     * scripts.
     */
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String ENTIDADE = "entidade";
    private static final String PESSOA = "idPessoa";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @Override
    public List<ArrecadacaoCreditoCargaExistenteDTO> getCargaExistente(Long entidade, LocalDate initialDate, LocalDate finalDate) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        // Dates are bound as java.sql.Date with an explicit DATE type; Date.valueOf throws
        // NullPointerException on a null LocalDate, so both bounds are required.
        parameters.addValue(DATA_INICIAL, Date.valueOf(initialDate), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(finalDate), Types.DATE);

        return namedParameterJdbcTemplate.query(
                sqlCargaExistente,
                parameters,
                new RalronexBeanPropertyRowMapper<>(ArrecadacaoCreditoCargaExistenteDTO.class)
        );
    }

    /**
     * Embeds the existing-load query twice. The outer WHERE limits the update to ids the query
     * returns, and the correlated subquery sets each record to the sum of valor over its rows. For
     * example, rows (id 5, 10.00) and (id 5, 2.50) set record 5 to 12.50, while records absent
     * from the result keep their value.
     */
    private String getSqlUpdateValorFinal() {
        return String.format(
                "update tcearrecadacaotipocredito up set vlarrecadacao = (select sum(w.valor) from (%s) w where w.idtcearrtipocredito = up.idtcearrtipocredito) " +
                        "where up.idtcearrtipocredito in (select distinct c.idtcearrtipocredito from (%s) c) ",
                sqlCargaExistente, sqlCargaExistente
        );
    }

    @Override
    public void atualizaValorFinal(@Param("entidade") Long entidade,
                                   @Param("dataInicial") LocalDate initialDate,
                                   @Param("dataFinal") LocalDate finalDate) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(initialDate), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(finalDate), Types.DATE);

        // One parameter source serves both embedded copies, since they use the same named
        // placeholders.
        namedParameterJdbcTemplate.update(getSqlUpdateValorFinal(), parameters);
    }

    @Override
    public void verificarErrors(@Param("entidade") Long entidade,
                                @Param("dataInicial") LocalDate initialDate,
                                @Param("dataFinal") LocalDate finalDate) {
        // Runs the existing-load query itself rather than taking a list, so it checks the data as
        // it stands at call time.
        List<ArrecadacaoCreditoCargaExistenteDTO> lista = getCargaExistente(entidade, initialDate, finalDate);
        final StringBuilder erros = new StringBuilder();

        // Rows of origin type 1 need a credit number; the ids of those lacking one are joined, so
        // ids 7 and 9 give "7, 9".
        String nrCreditoNaoLocalizado = lista.stream()
                .filter(item -> 1 == item.getIdTipoOrigemReceita())
                .filter(item -> Objects.isNull(item.getNrCredito()))
                .map(ArrecadacaoCreditoCargaExistenteDTO::getIdTceArrTipoCredito)
                .map(Object::toString)
                .collect(Collectors.joining(", "));
        if (StringUtils.isNotBlank(nrCreditoNaoLocalizado))
            erros.append("\n").append("NrCredito não localizado para os Ids: ").append(nrCreditoNaoLocalizado);

        // The same check for origin type 2, which needs a debt number instead.
        String nrDividaNaoLocalizada = lista.stream()
                .filter(item -> 2 == item.getIdTipoOrigemReceita())
                .filter(item -> Objects.isNull(item.getNrDivida()))
                .map(ArrecadacaoCreditoCargaExistenteDTO::getIdTceArrTipoCredito)
                .map(Object::toString)
                .collect(Collectors.joining(", "));
        if (StringUtils.isNotBlank(nrDividaNaoLocalizada))
            erros.append("\n").append("NrDivida não localizada para os Ids: ").append(nrDividaNaoLocalizada);

        // Both messages are collected before failing, so one exception reports every missing
        // number; when nothing is missing the method just returns.
        if (StringUtils.isNotBlank(erros.toString()))
            throw new EloValidationException(erros.toString());
    }

    @Override
    public List<ArrecadacaoCreditoDTO> findArrecadacoes(Long idPessoa,
                                                        Long entidade,
                                                        LocalDate initialDate,
                                                        LocalDate finalDate) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(PESSOA, idPessoa);
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(initialDate), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(finalDate), Types.DATE);

        // This script is read from the classpath on each call, unlike the shared one held in the
        // field.
        String sqlLancamentos = FileUtils.readResourceAsString("sql/simam/arrecadacaoCreditoLancamentos.sql");

        return namedParameterJdbcTemplate.query(
                sqlLancamentos,
                parameters,
                new RalronexBeanPropertyRowMapper<>(ArrecadacaoCreditoDTO.class)
        );
    }
}
