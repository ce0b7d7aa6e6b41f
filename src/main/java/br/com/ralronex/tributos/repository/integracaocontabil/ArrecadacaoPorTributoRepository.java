/*
 * Fetches per-tax collection values for seven movement types, each kept in its own SQL template
 * resource. Every public finder only chooses the resource path and delegates to one shared private
 * method. That method fills the template with the filter's where-clause text and binds the posting
 * date. Adding a type means adding a path constant and a finder that delegates the same way.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.FiltroArrecadacaoPorTributoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ArrecadacaoPorTributoValoresDTO;

import java.sql.Date;
import java.sql.Types;
import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class ArrecadacaoPorTributoRepository {

    /**
     * This is the only named parameter bound, so templates must refer to the date as
     * :dataLancamento.
     */
    private static final String DATA_LANCAMENTO = "dataLancamento";
    private static final String SQL_PAGAMENTOS = "br/com/ralronex/tributos/repository/integracaocontabil/find-pagamentos-por-tributo.sql";
    private static final String SQL_ESTORNO_PAGAMENTOS = "br/com/ralronex/tributos/repository/integracaocontabil/find-estorno-pagamentos-por-tributo.sql";
    private static final String SQL_CREDITOS = "br/com/ralronex/tributos/repository/integracaocontabil/find-creditos-por-tributo.sql";
    private static final String SQL_ESTORNO_CREDITOS = "br/com/ralronex/tributos/repository/integracaocontabil/find-estorno-creditos-por-tributo.sql";
    private static final String SQL_REABILITACAO_ESTORNO_PAGAMENTOS = "br/com/ralronex/tributos/repository/integracaocontabil/find-reabilitacao-estorno-pagamentos-por-tributo.sql";
    private static final String SQL_DEVOLUCAO_CREDITOS = "br/com/ralronex/tributos/repository/integracaocontabil/find-devolucao-creditos-por-tributo.sql";
    private static final String SQL_ESTORNO_DEVOLUCAO_CREDITO = "br/com/ralronex/tributos/repository/integracaocontabil/find-estorno-devolucao-creditos-por-tributo.sql";


    private final NamedParameterJdbcTemplate jdbcTemplate;

    public ArrecadacaoPorTributoRepository(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public List<ArrecadacaoPorTributoValoresDTO> findPagamentosPorTributo(FiltroArrecadacaoPorTributoDTO filtro) {
        return queryArrecadacaoPorTributo(SQL_PAGAMENTOS, filtro);
    }

    public List<ArrecadacaoPorTributoValoresDTO> findEstornoPagamentosPorTributo(FiltroArrecadacaoPorTributoDTO filtro) {
        return queryArrecadacaoPorTributo(SQL_ESTORNO_PAGAMENTOS, filtro);
    }

    public List<ArrecadacaoPorTributoValoresDTO> findCreditosPorTributo(FiltroArrecadacaoPorTributoDTO filtro) {
        return queryArrecadacaoPorTributo(SQL_CREDITOS, filtro);
    }

    public List<ArrecadacaoPorTributoValoresDTO> findEstornoCreditosPorTributo(FiltroArrecadacaoPorTributoDTO filtro) {
        return queryArrecadacaoPorTributo(SQL_ESTORNO_CREDITOS, filtro);
    }

    public List<ArrecadacaoPorTributoValoresDTO> findReabilitacaoEstornoPagamentosPorTributo(FiltroArrecadacaoPorTributoDTO filtro) {
        return queryArrecadacaoPorTributo(SQL_REABILITACAO_ESTORNO_PAGAMENTOS, filtro);
    }

    public List<ArrecadacaoPorTributoValoresDTO> findDevolucaoCreditosPorTributo(FiltroArrecadacaoPorTributoDTO filtro) {
        return queryArrecadacaoPorTributo(SQL_DEVOLUCAO_CREDITOS, filtro);
    }

    public List<ArrecadacaoPorTributoValoresDTO> findEstornoDevolucaoCreditosPorTributo(FiltroArrecadacaoPorTributoDTO filtro) {
        return queryArrecadacaoPorTributo(SQL_ESTORNO_DEVOLUCAO_CREDITO, filtro);
    }

    /**
     * The template gets exactly one argument for String.format, the filter's where-clause text.
     * Extra %s placeholders make String.format throw MissingFormatArgumentException, and a literal
     * percent sign in the SQL must be written as %% because the whole file passes through
     * String.format.
     */
    private List<ArrecadacaoPorTributoValoresDTO> queryArrecadacaoPorTributo(String queryByTipo, FiltroArrecadacaoPorTributoDTO filtro) {
        String sql = String.format(FileUtils.readResourceAsString(queryByTipo), filtro.getWhereClausule());

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // The SQL type is declared as DATE rather than inferred from the value. The posting date
        // is the only bound value; all other filtering lives in the where-clause text.
        parameters.addValue(DATA_LANCAMENTO, Date.valueOf(filtro.getDataLancamento()), Types.DATE);

        // query returns an empty list, not null, when no rows match, so callers can iterate
        // without a null check.
        return jdbcTemplate.query(
                sql,
                parameters,
                new RalronexBeanPropertyRowMapper<>(ArrecadacaoPorTributoValoresDTO.class));
    }
}
