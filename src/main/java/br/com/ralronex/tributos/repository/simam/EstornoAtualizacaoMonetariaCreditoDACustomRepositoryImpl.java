/*
 * Read-only queries for reversals of monetary updates on dívida ativa, each reading its SQL
 * resource on every call, binding named parameters, and mapping rows onto DTOs by property name.
 * findEstornos takes the whole Entidade and binds both its TCE identification and its id, while
 * findEstornosMa takes only the entity id and the date range. Dates are bound as SQL DATE values.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO;

import java.sql.Date;
import java.sql.Types;
import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

import static br.com.ralronex.core.utils.FileUtils.readResourceAsString;

@Repository
@RequiredArgsConstructor
public class EstornoAtualizacaoMonetariaCreditoDACustomRepositoryImpl implements EstornoAtualizacaoMonetariaCreditoDACustomRepository {

    private static final String PESSOA = "idPessoa";
    private static final String ENTIDADE = "entidade";
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @Override
    public List<EstornoAtualizacaoDividaAtivaDTO> findEstornos(Entidade entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // The idPessoa parameter carries the entity's TCE identification, not a person supplied by
        // the caller; a null entidade throws NullPointerException here.
        parameters.addValue(PESSOA, entidade.getIdentificacaoTce());
        parameters.addValue(ENTIDADE, entidade.getId());
        // A null date makes Date.valueOf throw NullPointerException before the query runs.
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);
        String sqlLancamentos = readResourceAsString("sql/simam/estornoAtualizacaoDALancamentos.sql");
        return namedParameterJdbcTemplate.query(sqlLancamentos, parameters, new RalronexBeanPropertyRowMapper<>(EstornoAtualizacaoDividaAtivaDTO.class));
    }

    @Override
    public List<EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO> findEstornosMa(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);
        var sql = readResourceAsString("sql/simam/manutencaoarquivo/estornoAtualizacaoMonetariaCreditoDividaAtivaMa.sql");
        // No matching rows yields an empty list rather than null.
        return namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO.class));
    }
}
