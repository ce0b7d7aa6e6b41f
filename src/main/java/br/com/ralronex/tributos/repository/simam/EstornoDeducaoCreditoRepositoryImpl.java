/*
 * Read-only queries for reversals of credit deductions outside dívida ativa, filtered by entity
 * and date range and mapped onto DTOs by property name. findEstornos binds the Entidade's TCE
 * identification and id, while the carga and maintenance-file queries take only the entity id. The
 * carga SQL is read once when the bean is built and kept in a field, whereas the other two
 * resources are read on every call. Dates are bound as SQL DATE values, and a null date throws
 * NullPointerException in Date.valueOf.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoCreditoCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoCreditoDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoDeducaoCreditoMaDTO;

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
public class EstornoDeducaoCreditoRepositoryImpl implements EstornoDeducaoCreditoRepository {

    private static final String PESSOA = "idPessoa";
    private static final String ENTIDADE = "entidade";
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;
    /**
     * Loaded at construction, so a change to this resource needs a restart, unlike the per-call
     * reads in the other methods.
     */
    private final String getSqlCargaExistente = readResourceAsString("sql/simam/estornoDeducaoCreditoCargaExistente.sql");

    @Override
    public List<EstornoDeducaoCreditoDTO> findEstornos(Entidade entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // The TCE identification is bound as idPessoa; a null entidade throws NullPointerException
        // here.
        parameters.addValue(PESSOA, entidade.getIdentificacaoTce());
        parameters.addValue(ENTIDADE, entidade.getId());
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);
        String sqlLancamentos = readResourceAsString("sql/simam/estornoDeducaoCreditoLancamentos.sql");
        return namedParameterJdbcTemplate.query(sqlLancamentos, parameters, new RalronexBeanPropertyRowMapper<>(EstornoDeducaoCreditoDTO.class));
    }

    @Override
    public List<EstornoDeducaoCreditoCargaExistenteDTO>  getCargaEstornoDeducaoCredito(Long entidade, LocalDate dataInicial, LocalDate dataFinal){
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);
        // Uses the cached text with the three parameters above; an empty result is returned as an
        // empty list.
        return namedParameterJdbcTemplate.query(this.getSqlCargaExistente, parameters, new RalronexBeanPropertyRowMapper<>(EstornoDeducaoCreditoCargaExistenteDTO.class));
    }

    @Override
    public List<EstornoDeducaoCreditoMaDTO> findEstornosMa(Long entidade, LocalDate dtInicio, LocalDate dtFim) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dtInicio), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dtFim), Types.DATE);
        // dtInicio and dtFim are bound as dataInicial and dataFinal, the names the
        // maintenance-file SQL must use.
        var sql = readResourceAsString("sql/simam/manutencaoarquivo/estornoDeducaoCreditoMa.sql");
        return namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(EstornoDeducaoCreditoMaDTO.class));
    }
}
