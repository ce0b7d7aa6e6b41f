/*
 * Totals collection amounts for five movement types, either as one summary row per type or as
 * detail rows grouped per entity, year and payment or credit. Both paths read a SQL template
 * resource and wrap it as derived table X inside the SUM select built by getSelectSumFields, then
 * append the filter's text. Summary calls pass no grouping columns and tag the result with its
 * ArrecadacaoPorTipo. Detail calls pass a column list that serves as both the leading select
 * columns and the group by. No named parameters are ever bound, so every value must be inline in
 * the template or filter text.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.integracaocontabil.ArrecadacaoPorTipo;
import br.com.ralronex.tributos.domain.integracaocontabil.ArrecadacaoPorTipoDetalheDTO;
import br.com.ralronex.tributos.domain.integracaocontabil.ArrecadacaoPorTipoFiltroDTO;
import br.com.ralronex.tributos.domain.integracaocontabil.ArrecadacaoPorTipoResumoItemDTO;
import br.com.ralronex.tributos.domain.integracaocontabil.ArrecadacaoResumoValoresDTO;

import java.util.HashMap;
import java.util.List;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class ArrecadacaoRepository {

    /**
     * These columns appear both in the select and verbatim in the group by, so each must exist in
     * the template's output and stay unaggregated.
     */
    private final static String COLUNAS_RESUMO_PAGAMENTO = "x.entidade,x.exercicioPagamento,x.pagamento";
    private final static String COLUNAS_RESUMO_CREDITO = "x.entidade,x.exercicioCredito,x.credito";

    private final static String RESUMO_ARRECADACAO_POR_PAGAMENTO =
            "br/com/ralronex/tributos/repository/integracaocontabil/consulta-resumo-arrecadacao-pagamento.sql";

    private final static String RESUMO_ARRECADACAO_POR_ESTORNO_PAGAMENTO =
            "br/com/ralronex/tributos/repository/integracaocontabil/consulta-resumo-arrecadacao-estorno-pagamento.sql";

    private final static String RESUMO_ARRECADACAO_POR_REABILITACAO_ESTORNO_PAGAMENTO =
            "br/com/ralronex/tributos/repository/integracaocontabil/consulta-resumo-arrecadacao-reabilitacao-estorno-pagamento.sql";

    private final static String RESUMO_ARRECADACAO_POR_CREDITO =
            "br/com/ralronex/tributos/repository/integracaocontabil/consulta-resumo-arrecadacao-credito.sql";

    private final static String RESUMO_ARRECADACAO_POR_ESTORNO_CREDITO =
            "br/com/ralronex/tributos/repository/integracaocontabil/consulta-resumo-arrecadacao-estorno-credito.sql";

    private final NamedParameterJdbcTemplate jdbcTemplate;

    public ArrecadacaoRepository(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * colunas is pasted right after SELECT with no separator added, so callers must supply the
     * trailing comma, or an empty string for no grouping columns. COALESCE turns the sum of an
     * empty input into 0 instead of null. VALORTOTAL adds principal, juros, multa and correcao and
     * subtracts desconto per row, e.g. 100 + 5 + 2 + 1 - 3 = 105.
     */
    private String getSelectSumFields(String colunas, String sql) {
        return String.format("SELECT %s\n" +
                "       COALESCE(SUM(X.VALORPRINCIPAL),0) AS VALORPRINCIPAL,\n" +
                "       COALESCE(SUM(X.VALORJUROS),0) AS VALORJUROS,\n" +
                "       COALESCE(SUM(X.VALORMULTA),0) AS VALORMULTA,\n" +
                "       COALESCE(SUM(X.VALORCORRECAO),0) AS VALORCORRECAO,\n" +
                "       COALESCE(SUM(X.VALORDESCONTO),0) AS VALORDESCONTO,\n" +
                "       COALESCE(SUM(X.VALORPRINCIPAL + X.VALORJUROS + X.VALORMULTA + X.VALORCORRECAO - X.VALORDESCONTO),0) AS VALORTOTAL\n" +
                "FROM (\n" +
                "%s\n" +
                ") X\n",
                colunas, sql
        );
    }

    /**
     * With no grouping columns, the aggregate returns exactly one row, all zeros when nothing
     * matches, which is what queryForObject requires, as long as the filter text adds no grouping.
     * The filter is appended after the closing ") X", so it applies to the outer query over X.
     */
    private ArrecadacaoPorTipoResumoItemDTO consultaResumoArrecadacaoPorTipo(ArrecadacaoPorTipo tipo, String sql, ArrecadacaoPorTipoFiltroDTO filtro) {
        ArrecadacaoPorTipoResumoItemDTO retorno = new ArrecadacaoPorTipoResumoItemDTO();
        retorno.setTipo(tipo);

        String finalSql = getSelectSumFields("", FileUtils.readResourceAsString(sql))
                .concat(filtro.buildFiltro());

        ArrecadacaoResumoValoresDTO valores = jdbcTemplate
                .queryForObject(finalSql,
                        new HashMap<>(), new RalronexBeanPropertyRowMapper<>(ArrecadacaoResumoValoresDTO.class)
                );
        retorno.setValores(valores);

        return retorno;
    }

    public ArrecadacaoPorTipoResumoItemDTO consultaResumoArrecadacaoPorPagamento(ArrecadacaoPorTipoFiltroDTO filtro) {
        return consultaResumoArrecadacaoPorTipo(ArrecadacaoPorTipo.PAGAMENTOS, RESUMO_ARRECADACAO_POR_PAGAMENTO, filtro);
    }

    public ArrecadacaoPorTipoResumoItemDTO consultaResumoArrecadacaoPorEstornoPagamento(ArrecadacaoPorTipoFiltroDTO filtro) {
        return consultaResumoArrecadacaoPorTipo(ArrecadacaoPorTipo.ESTORNO_PAGAMENTOS, RESUMO_ARRECADACAO_POR_ESTORNO_PAGAMENTO, filtro);
    }

    public ArrecadacaoPorTipoResumoItemDTO consultaResumoArrecadacaoPorReabilitacaoEstornoPagamento(ArrecadacaoPorTipoFiltroDTO filtro) {
        return consultaResumoArrecadacaoPorTipo(ArrecadacaoPorTipo.REABILITACAO_ESTORNO_PAGAMENTOS, RESUMO_ARRECADACAO_POR_REABILITACAO_ESTORNO_PAGAMENTO, filtro);
    }

    public ArrecadacaoPorTipoResumoItemDTO consultaResumoArrecadacaoPorCreditos(ArrecadacaoPorTipoFiltroDTO filtro) {
        return consultaResumoArrecadacaoPorTipo(ArrecadacaoPorTipo.CREDITOS, RESUMO_ARRECADACAO_POR_CREDITO, filtro);
    }

    public ArrecadacaoPorTipoResumoItemDTO consultaResumoArrecadacaoPorEstornoCreditos(ArrecadacaoPorTipoFiltroDTO filtro) {
        return consultaResumoArrecadacaoPorTipo(ArrecadacaoPorTipo.ESTORNO_CREDITOS, RESUMO_ARRECADACAO_POR_ESTORNO_CREDITO, filtro);
    }

    /**
     * For payments, this builds SELECT x.entidade,x.exercicioPagamento,x.pagamento, followed by
     * the sums, FROM (template) X, then the filter, then group by with the same three columns. The
     * result is one row per distinct combination of those columns. The group by is appended last,
     * so the filter text must not contain a grouping of its own. An empty list comes back when
     * nothing matches.
     */
    private List<ArrecadacaoPorTipoDetalheDTO> consultaArrecadacaoPorTipoDetalhe(String colunas, String sql, ArrecadacaoPorTipoFiltroDTO filtro) {
        String finalSql = getSelectSumFields(colunas + ",", FileUtils.readResourceAsString(sql))
                .concat(filtro.buildFiltro())
                .concat("\ngroup by ")
                .concat(colunas);

        return jdbcTemplate.query(finalSql,
                new HashMap<>(), new RalronexBeanPropertyRowMapper<>(ArrecadacaoPorTipoDetalheDTO.class)
        );
    }

    public List<ArrecadacaoPorTipoDetalheDTO> consultaArrecadacaoPorPagamentoDetalhe(ArrecadacaoPorTipoFiltroDTO filtro) {
        return consultaArrecadacaoPorTipoDetalhe(COLUNAS_RESUMO_PAGAMENTO, RESUMO_ARRECADACAO_POR_PAGAMENTO, filtro);
    }

    public List<ArrecadacaoPorTipoDetalheDTO> consultaArrecadacaoPorEstornoPagamentoDetalhe(ArrecadacaoPorTipoFiltroDTO filtro) {
        return consultaArrecadacaoPorTipoDetalhe(COLUNAS_RESUMO_PAGAMENTO, RESUMO_ARRECADACAO_POR_ESTORNO_PAGAMENTO, filtro);
    }

    /**
     * This groups with the payment columns, so this template must expose exercicioPagamento and
     * pagamento.
     */
    public List<ArrecadacaoPorTipoDetalheDTO> consultaArrecadacaoPorReabilitacaoEstornoPagamentoDetalhe(ArrecadacaoPorTipoFiltroDTO filtro) {
        return consultaArrecadacaoPorTipoDetalhe(COLUNAS_RESUMO_PAGAMENTO, RESUMO_ARRECADACAO_POR_REABILITACAO_ESTORNO_PAGAMENTO, filtro);
    }

    public List<ArrecadacaoPorTipoDetalheDTO> consultaArrecadacaoPorCreditoDetalhe(ArrecadacaoPorTipoFiltroDTO filtro) {
        return consultaArrecadacaoPorTipoDetalhe(COLUNAS_RESUMO_CREDITO, RESUMO_ARRECADACAO_POR_CREDITO, filtro);
    }

    public List<ArrecadacaoPorTipoDetalheDTO> consultaArrecadacaoPorEstornoCreditoDetalhe(ArrecadacaoPorTipoFiltroDTO filtro) {
        return consultaArrecadacaoPorTipoDetalhe(COLUNAS_RESUMO_CREDITO, RESUMO_ARRECADACAO_POR_ESTORNO_CREDITO, filtro);
    }
}
