/*
 * Builds the daily revenue collection report from one SQL template loaded from the classpath,
 * filling its three placeholders with a select list, a where clause produced by the filter and an
 * ordering clause. The three public methods share that template: one returns every matching row,
 * one returns a page with the total match count, and one returns summed tax and deduction values.
 * Each call binds the filter's own parameters plus the entity id under the name "entidade", and
 * the template and where clause resolve their named parameters from that map.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import static br.com.ralronex.core.utils.FileUtils.readResourceAsString;
import static java.lang.String.format;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.integracaocontabil.DiarioArrecadacaoConsultaDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.FiltroDiarioArrecadacaoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.TotalizadorDiarioArrecadacaoDTO;
import br.com.ralronex.tributos.util.SqlUtils;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class DiarioArrecadacaoRepository {

    /**
     * The resource is read again on every call and used as a String.format pattern with three %s
     * slots, filled in order: select list, where clause, ordering. Because it passes through
     * format, a literal percent sign in the SQL must be written as %%.
     */
    private static final String QUERY_DIARIO = "br/com/ralronex/tributos/repository/integracaocontabil/find-diario-arrecadacao.sql";
    /**
     * Parameter name for the entity id, so the SQL can reference it as :entidade.
     */
    private static final String ENTIDADE = "entidade";
    /**
     * The aliases are chosen to match DTO property names for the bean-property row mapper.
     * Single-letter codes become readable names, and an unknown classification code yields null.
     * The \s escapes keep trailing spaces that a text block would otherwise strip.
     */
    private static final String SELECT_CLAUSE = """
            lotecontabil.datalote as dataArrecadacao,
                   lotecontabil.tipolote as tipoMovimento,
                   case when pessoa.tipopessoa = 'J' then 'JURIDICA'\s
                        else 'FISICA'\s
                   end as tipoPessoa\s
            ,       pessoa.cnpj_cpf as cpfCnpj,
                   pessoa.nome,
                   debito.tipocadastro,
                   debito.cadastrogeral,
                   debito.iddebito,
                   receitatipo.tiporeceita as idTipoTributo,
                   receitatipo.descricao as descricaoTipoTributo,
                   receita.receita as codigoTributo,
                   operacaolote.codigotce as codigoTipoOperacaoDeducao,
                   operacaolote.descricao as descricaoTipoOperacaoDeducao,
                   itemcontabil.id as idLoteItemIntegracaoContabil,
                   itemcontabil.idtipooperacaodeducao as idTipoOperacaoDeducao,
                   itemcontabil.situacaolegal as situacaoLegal,
                   'OUTRAS_RECEITAS' as tipoOrigemReceita,
                   case when itemcontabil.classificacaotributo = 'P' then 'PRINCIPAL'\s
                        when itemcontabil.classificacaotributo = 'J' then 'JUROS'\s
                        when itemcontabil.classificacaotributo = 'M' then 'MULTA'\s
                        when itemcontabil.classificacaotributo = 'C' then 'CORRECAO'\s
                        when itemcontabil.classificacaotributo = 'F' then 'JUROS_FINANCIAMENTO'\s
                        else null\s
                   end as classificacaotributo\s
            ,       itemcontabil.valortributo,
                   itemcontabil.valordeducao""";
    /**
     * The ordering ends with the item id as a final tiebreaker, which keeps row order repeatable
     * between separate page requests.
     */
    private static final String ORDERBY_CLAUSE = """
            order by lotecontabil.datalote,
                   pessoa.nome,
                   debito.cadastrogeral,
                   receitatipo.tiporeceita,
                   debito.exercicio,
                   debito.guiarecolhimento,
                   debito.subdivida,
                   itemcontabil.id""";
    /**
     * The aggregate select list, whose aliases match the totalizer DTO's properties. With no group
     * by, this yields one row.
     */
    private static final String SELECT_TOTAL_CLAUSE = """
            sum(coalesce(itemcontabil.valortributo, 0)) as valorTributo,
                   sum(coalesce(itemcontabil.valordeducao, 0)) as valorDeducao""";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public DiarioArrecadacaoRepository(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    public List<DiarioArrecadacaoConsultaDTO> findAllDiariosArrecadacao(FiltroDiarioArrecadacaoDTO filtro,
                                                                        Long entidade) {
        MapSqlParameterSource parameters = getMapSqlParameterSource(filtro, entidade);

        // The filter supplies both the where clause text and its parameter map, so the two must
        // agree on parameter names.
        String sql = format(readResourceAsString(QUERY_DIARIO), SELECT_CLAUSE, filtro.buildWhereClause(),
                ORDERBY_CLAUSE);

        return namedParameterJdbcTemplate.query(sql, parameters,
                new RalronexBeanPropertyRowMapper<>(DiarioArrecadacaoConsultaDTO.class));
    }

    /**
     * Used by both the list method and the paged method. getTotalizador repeats the same two steps
     * inline.
     */
    private MapSqlParameterSource getMapSqlParameterSource(FiltroDiarioArrecadacaoDTO filtro, Long entidade) {
        MapSqlParameterSource parameters = filtro.buildMapSqlParameter();
        parameters.addValue(ENTIDADE, entidade);
        return parameters;
    }

    public Page<DiarioArrecadacaoConsultaDTO> findDiariosArrecadacao(FiltroDiarioArrecadacaoDTO filtro, Long entidade,
                                                                     Pageable pageable) {
        MapSqlParameterSource parameters = getMapSqlParameterSource(filtro, entidade);

        String sql = format(readResourceAsString(QUERY_DIARIO), SELECT_CLAUSE,  filtro.buildWhereClause(), ORDERBY_CLAUSE);
        // The full ordered query, before pagination, is wrapped as a subquery, so the count covers
        // every match rather than only the requested page. It reuses the same parameters.
        String sqlCountTotal = format("select count(*) as total from (%s) count_query", sql);

        // queryForObject needs exactly one row, and count(*) always returns one.
        Long total = namedParameterJdbcTemplate.queryForObject(sqlCountTotal, parameters, (rs, rowNum) -> rs.getLong("total"));
        // Pagination is applied on top of the ordered query text. The DataSource is passed along
        // with the pageable.
        String sqlWithPagination = SqlUtils.withPagination(sql, pageable,
                namedParameterJdbcTemplate.getJdbcTemplate().getDataSource());

        List<DiarioArrecadacaoConsultaDTO> resultQuery = namedParameterJdbcTemplate.query(sqlWithPagination,
                parameters, new RalronexBeanPropertyRowMapper<>(DiarioArrecadacaoConsultaDTO.class));

        // Combines the page content with the total from the separate count query.
        return new PageImpl<>(resultQuery, pageable, total);
    }

    public TotalizadorDiarioArrecadacaoDTO getTotalizador(FiltroDiarioArrecadacaoDTO filtro, Long entidade) {
        MapSqlParameterSource parameters = filtro.buildMapSqlParameter();
        parameters.addValue(ENTIDADE, entidade);

        // The ordering slot gets an empty string because the aggregate returns a single row. That
        // single row is also what queryForObject needs to avoid failing.
        String sql = format(readResourceAsString(QUERY_DIARIO), SELECT_TOTAL_CLAUSE, filtro.buildWhereClause(), "");
        return namedParameterJdbcTemplate.queryForObject(sql, parameters,
                new RalronexBeanPropertyRowMapper<>(TotalizadorDiarioArrecadacaoDTO.class));
    }
}
