/*
 * Builds native SQL over debits, their parcelas and the per-tributo values of each parcela, and
 * maps every row by column alias onto DebitoEmAbertoDTO, DebitoPagamentoNegociadoDTO or
 * ExtratoDebitoDTO. Each query is put together from the shared fragments in one order: the select
 * list (COLUNAS, or COLUNAS_EXTRATO for statements), FROM (plus FROM_EXTRATO), one where clause,
 * any number of "and ..." conditions, then ORDEM. Every condition fragment starts with "and" and
 * ends with a space, so the fragments can be appended in any order after the where clause. The
 * helpers condicao and condicaoIntervalo append a condition and bind its named parameter together,
 * and only for a non-null value, so a missing filter widens the result instead of matching null.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.TipoExtratoDebitoEnum;
import br.com.ralronex.tributos.dto.CadastroGeralResumidoDTO;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;
import br.com.ralronex.tributos.dto.DebitoPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.ExtratoDebitoDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoPagamentoNegociado;
import br.com.ralronex.tributos.dto.FiltroDebitoPorContribuinteDTO;
import br.com.ralronex.tributos.dto.FiltroExtratoDebitoDTO;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Open debits, one row per tributo of a parcela whose situação is of type ABERTO and whose value
 * is positive. Callers that pass a condition of their own write it over the tables tribdebito and
 * tribdebitoparcela (or TD and TDP in the statement queries).
 */
@Repository
@RequiredArgsConstructor
public class DebitoEmAbertoRepository {

    /**
     * The aliases must match the DTO property names for the row mapper to fill them. The trailing
     * space lets FROM follow directly, and COLUNAS_EXTRATO appends more columns after it.
     * CG.pessoa is null for a debit with no cadastro geral row, because that table is left-joined.
     */
    private static final String COLUNAS = "select TD.iddebito as idDebito, TD.entidade, TD.exercicio, TD.tipocadastro as tipoCadastro, "
            + "TD.cadastrogeral as cadastroGeral, TD.guiarecolhimento as divida, TD.subdivida as subDivida, TDP.parcela, "
            + "R.receita as tributo, R.iddebitoparcelareceita as idDebitoParcelaReceita, TDP.datavencimento as dataVencimento, "
            + "TD.parcelado, TD.reparcelado, TD.idparcelamento as idParcelamento, TDP.situacaodebito as situacao, "
            + "SP.descricao as situacaoDebitoDescricao, SP.tiposituacaoparcela as tipoSituacaoParcela, "
            + "TDP.situacaolegal as situacaoLegal, R.valor as valorPrincipal, CG.pessoa ";

    /**
     * The parcela and receita tables are joined on the whole composite key, so one debit yields
     * one row per parcela and tributo. The left joins keep rows without a situação or cadastro
     * geral. A later condition on SP or CG columns still drops such rows, since a null column
     * never equals a value.
     */
    private static final String FROM = "from tribdebito TD "
            + "join tribdebitoparcela TDP on TDP.entidade = TD.entidade and TDP.exercicio = TD.exercicio "
            + "and TDP.tipocadastro = TD.tipocadastro and TDP.cadastrogeral = TD.cadastrogeral "
            + "and TDP.guiarecolhimento = TD.guiarecolhimento and TDP.subdivida = TD.subdivida "
            + "join tribdebitoparcelareceita R on R.entidade = TDP.entidade and R.exercicio = TDP.exercicio "
            + "and R.tipocadastro = TDP.tipocadastro and R.cadastrogeral = TDP.cadastrogeral "
            + "and R.guiarecolhimento = TDP.guiarecolhimento and R.subdivida = TDP.subdivida and R.parcela = TDP.parcela "
            + "left join tribsituacaoparcela SP on SP.situacaoparcela = TDP.situacaodebito "
            + "left join tribcadastrogeral CG on CG.tipocadastro = TD.tipocadastro and CG.cadastrogeral = TD.cadastrogeral ";

    /**
     * The single where clause must come right after the joins, because every later condition
     * begins with "and".
     */
    private static final String EM_ABERTO = "where SP.tiposituacaoparcela = 'ABERTO' and R.valor > 0 ";

    /**
     * The leading space keeps the order clause apart from the last condition. Rows come grouped by
     * exercício, dívida and subdívida, then by parcela and tributo.
     */
    private static final String ORDEM = " order by TD.exercicio, TD.guiarecolhimento, TD.subdivida, TDP.parcela, R.receita";

    /**
     * Holds the only database access of the class, injected through the constructor that Lombok
     * generates for final fields.
     */
    private final NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * The condition is written over tribdebito and tribdebitoparcela; a blank one selects every open
     * debit.
     */
    public List<DebitoEmAbertoDTO> loadDebitoEmAberto(String filtro, Boolean somenteConstituidos) {
        // constituidos and condicaoTabelas return an empty string when they do not apply. A null
        // somenteConstituidos and a blank filtro therefore give every open debit of every
        // cadastro.
        String sql = COLUNAS + FROM + EM_ABERTO + constituidos(somenteConstituidos) + condicaoTabelas(filtro) + ORDEM;
        // No named parameters are bound, so the condition text must carry its values literally.
        return jdbcTemplate.query(sql, new MapSqlParameterSource(), new RalronexBeanPropertyRowMapper<>(DebitoEmAbertoDTO.class));
    }

    /**
     * Entidade and pessoa are always required. Debits whose cadastro geral has no row, or no
     * pessoa, never match, because CG.pessoa is compared with a value.
     */
    public List<DebitoEmAbertoDTO> findDebitosPorContribuinte(Long entidade, Long exercicio, FormaPagamento formaPagamento, Long idPessoa,
                                                              FiltroDebitoPorContribuinteDTO filtro) {
        StringBuilder sql = new StringBuilder(COLUNAS + FROM + EM_ABERTO + "and TD.entidade = :entidade and CG.pessoa = :pessoa ");
        MapSqlParameterSource parametros = new MapSqlParameterSource("entidade", entidade).addValue("pessoa", idPessoa);
        // A null filtro keeps only the entidade and pessoa conditions. Each non-null field of a
        // filtro adds one equality.
        if (Objects.nonNull(filtro)) {
            condicao(sql, parametros, "TD.tipocadastro", "tipoCadastro", filtro.getTipoCadastro());
            condicao(sql, parametros, "TD.cadastrogeral", "cadastroGeral", filtro.getCadastroGeral());
            condicao(sql, parametros, "TD.exercicio", "exercicio", filtro.getExercicio());
            condicao(sql, parametros, "TD.guiarecolhimento", "divida", filtro.getDivida());
            // Boolean.TRUE.equals treats null as false. The comparison is strict, so a parcela due
            // today does not count as overdue.
            if (Boolean.TRUE.equals(filtro.getSomenteVencidos())) {
                sql.append("and TDP.datavencimento < current_date ");
            }
        }
        // The StringBuilder is turned into text by the concatenation with ORDEM.
        return jdbcTemplate.query(sql + ORDEM, parametros, new RalronexBeanPropertyRowMapper<>(DebitoEmAbertoDTO.class));
    }

    /**
     * tipoCadastro and cadastroGeral are always bound. If either is null the "= null" comparison
     * is never true in SQL, and the list comes back empty. filtro itself must not be null.
     */
    public List<DebitoPagamentoNegociadoDTO> loadDebitosPagamentoNegociado(FiltroConsultaDebitoPagamentoNegociado filtro, Long entidade) {
        StringBuilder sql = new StringBuilder(COLUNAS + FROM + EM_ABERTO
                + "and TD.entidade = :entidade and TD.tipocadastro = :tipoCadastro and TD.cadastrogeral = :cadastroGeral ");
        MapSqlParameterSource parametros = new MapSqlParameterSource("entidade", entidade)
                .addValue("tipoCadastro", filtro.getTipoCadastro())
                .addValue("cadastroGeral", filtro.getCadastroGeral());
        condicao(sql, parametros, "TD.exercicio", "exercicio", filtro.getExercicio());
        condicao(sql, parametros, "TD.guiarecolhimento", "divida", filtro.getDivida());
        condicao(sql, parametros, "TDP.situacaolegal", "situacaoLegal", filtro.getSituacaoLegal());
        // Both date bounds are inclusive. With 2023-01-01 and 2023-01-31, a parcela due on either
        // day is included. Either bound can be left null to leave that side open.
        if (Objects.nonNull(filtro.getDataVencimentoInicial())) {
            sql.append("and TDP.datavencimento >= :dataVencimentoInicial ");
            parametros.addValue("dataVencimentoInicial", filtro.getDataVencimentoInicial());
        }
        if (Objects.nonNull(filtro.getDataVencimentoFinal())) {
            sql.append("and TDP.datavencimento <= :dataVencimentoFinal ");
            parametros.addValue("dataVencimentoFinal", filtro.getDataVencimentoFinal());
        }
        return jdbcTemplate.query(sql + ORDEM, parametros, new RalronexBeanPropertyRowMapper<>(DebitoPagamentoNegociadoDTO.class));
    }

    /**
     * Every parcela (open or not) matching the condition, written over TD and TDP.
     */
    public List<ExtratoDebitoDTO> loadExtratoDebitosByFilter(String filtro) {
        // Unlike the open-debit queries, this has no situação filter and no renaming of table
        // names, so the condition must already use the aliases TD and TDP. The parentheses keep an
        // "or" inside the condition from escaping the R.valor test.
        String sql = COLUNAS_EXTRATO + FROM + FROM_EXTRATO + "where R.valor > 0 "
                + (StringUtils.isBlank(filtro) ? "" : "and (" + filtro + ") ") + ORDEM;
        return jdbcTemplate.query(sql, new MapSqlParameterSource(), new RalronexBeanPropertyRowMapper<>(ExtratoDebitoDTO.class));
    }

    /**
     * Non-constituted debits are hidden unless visualizaDebitosNaoConstituidos is exactly TRUE.
     */
    public List<ExtratoDebitoDTO> loadExtratoDebitosByFiltro(FiltroExtratoDebitoDTO filtro, Boolean visualizaDebitosNaoConstituidos) {
        StringBuilder sql = new StringBuilder(COLUNAS_EXTRATO + FROM + FROM_EXTRATO + "where R.valor > 0 ");
        MapSqlParameterSource parametros = new MapSqlParameterSource();
        if (!Boolean.TRUE.equals(visualizaDebitosNaoConstituidos)) {
            sql.append("and TD.constituido = 'S' ");
        }
        // filtro and its list of cadastros must not be null. An empty list adds no cadastro
        // restriction at all.
        List<CadastroGeralResumidoDTO> cadastros = filtro.getCadastros();
        if (!cadastros.isEmpty()) {
            // Each cadastro gets its own numbered parameters, and the pairs are joined with "or"
            // inside one set of parentheses. Two cadastros give "and ((TD.tipocadastro =
            // :tipoCadastro0 and TD.cadastrogeral = :cadastroGeral0) or (... :tipoCadastro1 ...
            // :cadastroGeral1)) ".
            sql.append("and (").append(cadastros.stream().map(cadastro -> {
                // indexOf returns the first equal element, so a duplicate cadastro reuses the
                // index of the first one and rebinds the same values.
                int indice = cadastros.indexOf(cadastro);
                // The tipo of every cadastro must be non-null, because its value is read here.
                parametros.addValue("tipoCadastro" + indice, cadastro.getTipoCadastro().getValue());
                parametros.addValue("cadastroGeral" + indice, cadastro.getCadastroGeral());
                return String.format("(TD.tipocadastro = :tipoCadastro%d and TD.cadastrogeral = :cadastroGeral%d)", indice, indice);
            }).collect(Collectors.joining(" or "))).append(") ");
        }
        // The exercício bounds are inclusive and independent. Giving only exercicioInicial 2020
        // keeps 2020 and every later exercício.
        condicaoIntervalo(sql, parametros, "TD.exercicio >= :exercicioInicial ", "exercicioInicial", filtro.getExercicioInicial());
        condicaoIntervalo(sql, parametros, "TD.exercicio <= :exercicioFinal ", "exercicioFinal", filtro.getExercicioFinal());
        TipoExtratoDebitoEnum tipo = Objects.isNull(filtro.getTipoExtrato()) ? TipoExtratoDebitoEnum.TODOS : filtro.getTipoExtrato();
        switch (tipo) {
            case PAGOS:
                sql.append("and SP.tiposituacaoparcela = 'PAGO' ");
                break;
            case DEVEDOR_GERAL:
                sql.append("and SP.tiposituacaoparcela = 'ABERTO' ");
                break;
            case DEVEDOR_VENCIDO:
                // Vencido and a vencer split at current_date. A parcela due today belongs to
                // DEVEDOR_A_VENCER, not DEVEDOR_VENCIDO.
                sql.append("and SP.tiposituacaoparcela = 'ABERTO' and TDP.datavencimento < current_date ");
                break;
            case DEVEDOR_A_VENCER:
                sql.append("and SP.tiposituacaoparcela = 'ABERTO' and TDP.datavencimento >= current_date ");
                break;
            case DEVEDOR_PARCELADO:
                // A debit counts as parcelado when it carries a parcelamento id, whatever its
                // parcelado flag holds.
                sql.append("and SP.tiposituacaoparcela = 'ABERTO' and TD.idparcelamento is not null ");
                break;
            default:
                break;
        }
        return jdbcTemplate.query(sql + ORDEM, parametros, new RalronexBeanPropertyRowMapper<>(ExtratoDebitoDTO.class));
    }

    /**
     * Starts with a comma so the extra columns continue COLUNAS's select list.
     */
    private static final String COLUNAS_EXTRATO = COLUNAS + ", TD.constituido, SP.sigla as situacaoDebitoSigla, "
            + "G.descricao as descricaoDivida, PE.nome as nomeContribuinte, PE.cnpj_cpf as cnpjCpfContribuinte ";

    /**
     * Refers to the aliases TD and CG, so it must follow FROM. PE is reached through CG.pessoa, so
     * it is null whenever the cadastro geral or its pessoa is missing.
     */
    private static final String FROM_EXTRATO = "left join tribguiarecolhimento G on G.entidade = TD.entidade "
            + "and G.exercicio = TD.exercicio and G.guiarecolhimento = TD.guiarecolhimento "
            + "left join pessoa PE on PE.pessoa = CG.pessoa ";

    /**
     * Null or FALSE adds nothing, so non-constituted debits are included.
     */
    private static String constituidos(Boolean somenteConstituidos) {
        return Boolean.TRUE.equals(somenteConstituidos) ? "and TD.constituido = 'S' " : "";
    }

    /**
     * The condition written over the full table names is moved onto the query's aliases.
     */
    private static String condicaoTabelas(String filtro) {
        if (StringUtils.isBlank(filtro)) {
            return "";
        }
        // Only names followed by a dot are rewritten, case-insensitively, and the word boundary
        // stops a longer name that ends in tribdebito from matching. For example,
        // "tribdebito.exercicio = 2020 and TRIBDEBITOPARCELA.parcela = 1" becomes "TD.exercicio =
        // 2020 and TDP.parcela = 1".
        String condicao = filtro.replaceAll("(?i)\\btribdebitoparcela\\.", "TDP.").replaceAll("(?i)\\btribdebito\\.", "TD.");
        // Wrapped in parentheses so an "or" in the caller's condition stays inside it.
        return "and (" + condicao + ") ";
    }

    /**
     * Appends "and coluna = :nome " and binds nome to valor, or does nothing for null. Using the
     * same nome twice would leave only the last value bound.
     */
    private static void condicao(StringBuilder sql, MapSqlParameterSource parametros, String coluna, String nome, Object valor) {
        if (Objects.nonNull(valor)) {
            sql.append("and ").append(coluna).append(" = :").append(nome).append(' ');
            parametros.addValue(nome, valor);
        }
    }

    /**
     * The caller passes the whole comparison with its placeholder, so nome must match the
     * placeholder written in condicao.
     */
    private static void condicaoIntervalo(StringBuilder sql, MapSqlParameterSource parametros, String condicao, String nome, Object valor) {
        if (Objects.nonNull(valor)) {
            sql.append("and ").append(condicao);
            parametros.addValue(nome, valor);
        }
    }
}
