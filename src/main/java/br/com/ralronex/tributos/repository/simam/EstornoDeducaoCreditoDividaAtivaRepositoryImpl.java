/*
 * Read-only queries for reversals of credit deductions on dívida ativa: lançamentos for an
 * Entidade, the existing carga rows, and the maintenance-file rows, all limited to an entity and a
 * date range. Each method builds its own named parameter set, reads its SQL resource on each call
 * and maps rows to a DTO by property name. Unlike the deduction carga in
 * DeducaoCreditoDividaAtivaCustomRepositoryImpl, the carga query here has a single resource with
 * no Postgres or Oracle choice.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoCreditoDividaAtivaCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoDeducaoCreditoDividaAtivaMaDTO;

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
public class EstornoDeducaoCreditoDividaAtivaRepositoryImpl implements EstornoDeducaoCreditoDACustomRepostitory {

    private static final String PESSOA = "idPessoa";
    private static final String ENTIDADE = "entidade";
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @Override
    public List<EstornoDeducaoDividaAtivaDTO> findLancamentos(Entidade entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // Only the lançamentos query binds idPessoa, taken from the entity's TCE identification; a
        // null entidade fails here with NullPointerException.
        parameters.addValue(PESSOA, entidade.getIdentificacaoTce());
        parameters.addValue(ENTIDADE, entidade.getId());
        // Null dates make Date.valueOf throw NullPointerException; Types.DATE keeps the binding a
        // plain date.
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);
        String sqlLancamentos = readResourceAsString("sql/simam/estornoDeducaoDALancamentos.sql");
        return namedParameterJdbcTemplate.query(sqlLancamentos, parameters, new RalronexBeanPropertyRowMapper<>(EstornoDeducaoDividaAtivaDTO.class));
    }

    @Override
    public List<EstornoDeducaoCreditoDividaAtivaCargaExistenteDTO> getCargaExistenteDeducaoCreditoDividaAtiva(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);
        // Read fresh on each call, so resource edits are picked up without rebuilding the bean,
        // and the same text is used on every database.
        String sqlCargaExistente = readResourceAsString("sql/simam/estornoDeducaoCreditoDividaAtivaCargaExistente.sql");
        return namedParameterJdbcTemplate.query(sqlCargaExistente, parameters, new RalronexBeanPropertyRowMapper<>(EstornoDeducaoCreditoDividaAtivaCargaExistenteDTO.class));
    }

    @Override
    public List<EstornoDeducaoCreditoDividaAtivaMaDTO> findEstornosMa(Long entidade, LocalDate dtInicio, LocalDate dtFim) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dtInicio), Types.DATE);
        // dtInicio and dtFim are bound under the same dataInicial and dataFinal names the other
        // queries use, so the resource must reference those names.
        parameters.addValue(DATA_FINAL, Date.valueOf(dtFim), Types.DATE);
        var sql = readResourceAsString("sql/simam/manutencaoarquivo/estornoDeducaoCreditoDividaAtivaMa.sql");
        // Rows map onto EstornoDeducaoCreditoDividaAtivaMaDTO by column name; no rows gives an
        // empty list.
        return namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(EstornoDeducaoCreditoDividaAtivaMaDTO.class));
    }
}
