/*
 * Pages through collection batches ("lote") for one entity and movement date, and also returns a
 * single summary row from the same SQL template resource. The template is filled with four
 * fragments: a select list, the caller's filter text, a grouping and an ordering. consulta runs
 * the filled query twice, once wrapped in a count for the total and once with pagination added,
 * and joins both results into a Page. resumo leaves the select, grouping and ordering slots empty.
 * Both bind the same two named parameters, entidade and datamovimento, which the template and the
 * filter text may refer to.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.integracaocontabil.ArrecadacaoPorLoteDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.FiltroArrecadacaoPorLoteDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ResumoArrecadacaoPorLoteDTO;
import br.com.ralronex.tributos.util.SqlUtils;

import java.sql.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class ArrecadacaoPorLoteRepository {
    private static final String CONSULTA_ARRECADACAO_LOTE = "br/com/ralronex/tributos/repository/integracaocontabil/consulta-arrecadacao-por-lote.sql";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public ArrecadacaoPorLoteRepository(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    /**
     * The slots are positional: the template's four %s placeholders take select, filter, grouping
     * and ordering in that order, so swapping arguments moves fragments into the wrong place.
     */
    private String generateSql(String sql, String select, String filtro, String group, String order) {
        return String.format(sql, select, filtro, group, order);
    }

    /**
     * Lists every non-aggregated column of generateSelect, including lote.lotemanual, which the
     * select uses only inside the CASE. A column added to the select must also be added here.
     */
    private String generateGroupBy() {
        return "group by lote.entidade,\n" +
                "         lote.exercicio,\n" +
                "         lote.lote,\n" +
                "         lote.datamovimento,\n" +
                "         contabancaria.contabancaria,\n" +
                "         contabancaria.descricao,\n" +
                "         convenio.convenio,\n" +
                "         convenio.descricao,\n" +
                "         lote.lotemanual";
    }

    /**
     * The fragment ends with a trailing comma, so the template must follow this slot with further
     * select columns; that is also why resumo can leave the slot empty. lotemanual 'S' becomes
     * MANUAL, and any other value, null included, becomes BANCARIO.
     */
    private String generateSelect() {
        return "lote.entidade,\n" +
                "       lote.exercicio,\n" +
                "       lote.lote,\n" +
                "       lote.datamovimento,\n" +
                "       contabancaria.contabancaria,\n" +
                "       contabancaria.descricao descricaoConta,\n" +
                "       convenio.convenio,\n" +
                "       convenio.descricao descricaoconvenio,\n" +
                "       case\n" +
                "         when lote.lotemanual = 'S' then\n" +
                "           'MANUAL'\n" +
                "         else\n" +
                "           'BANCARIO'\n" +
                "       end tipolote,\n" +
                "       ";
    }

    private String generateOrder() {
        return "order by lote.datamovimento,\n" +
                "         contabancaria.contabancaria,\n" +
                "         lote.exercicio,\n" +
                "         lote.lote";
    }

    public Page<ArrecadacaoPorLoteDTO> consulta(FiltroArrecadacaoPorLoteDTO filtro, Long entidade, Pageable pageable) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("entidade", entidade);
        parameters.addValue("datamovimento", Date.valueOf(filtro.getDataMovimento()));

        String sql = generateSql(FileUtils.readResourceAsString(CONSULTA_ARRECADACAO_LOTE), generateSelect(),
                filtro.buildFiltro(), generateGroupBy(), generateOrder());
        // Wraps the full grouped query as a derived table and binds the same parameters, so the
        // total counts rows after grouping, one per lot, not the underlying records.
        String sqlContagem = String.format("select count(*) as total from (%s) count_query", sql);
        Long numeroTotal = namedParameterJdbcTemplate
                .queryForObject(sqlContagem, parameters, (rs, rowNum) -> rs.getLong("total"));

        // Pagination is added by SqlUtils using the pageable and the data source only after
        // counting, so the total is not limited to one page.
        String sqlComPaginacao = SqlUtils
                .withPagination(sql, pageable, namedParameterJdbcTemplate.getJdbcTemplate().getDataSource());
        List<ArrecadacaoPorLoteDTO> pagedRecords = namedParameterJdbcTemplate.query(sqlComPaginacao, parameters,
                new RalronexBeanPropertyRowMapper<>(ArrecadacaoPorLoteDTO.class));
        return new PageImpl<>(pagedRecords, pageable, numeroTotal);
    }

    public ResumoArrecadacaoPorLoteDTO resumo(FiltroArrecadacaoPorLoteDTO filtro, Long entidade) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("entidade", entidade);
        parameters.addValue("datamovimento", Date.valueOf(filtro.getDataMovimento()));

        // With select, grouping and ordering empty, only the template's own columns and the filter
        // remain. queryForObject requires exactly one row, so this query must yield a single row
        // for every filter.
        String sql = generateSql(FileUtils.readResourceAsString(CONSULTA_ARRECADACAO_LOTE), "", filtro.buildFiltro(),
                "", "");
        return namedParameterJdbcTemplate.queryForObject(sql, parameters,
                new RalronexBeanPropertyRowMapper<>(ResumoArrecadacaoPorLoteDTO.class));
    }
}
