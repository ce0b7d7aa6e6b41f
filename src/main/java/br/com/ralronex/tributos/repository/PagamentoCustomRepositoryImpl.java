/*
 * Runs payment queries in native SQL through a named-parameter JDBC template, mapping rows to DTOs
 * by column alias. The JPA EntityManager is used only to load whole Pagamento entities. Listings
 * start from FROM_PAGAMENTO, whose WHERE already fixes the entidade. condicoes appends " and ..."
 * clauses and binds their values into the same parameter source, so each query must run with the
 * source that condicoes filled. The per-payment debit queries join DEBITOS_DO_PAGAMENTO with extra
 * conditions, all bound by parametrosPagamento.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.PagamentoId;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaPagamentoDTO;
import br.com.ralronex.tributos.dto.FiltroPagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoDTO;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * Payment queries in native SQL. A payment's debits are reached through its boleto link
 * (tribpagamentobloqueto) and the tributos it paid (tribpagamentodebito).
 */
public class PagamentoCustomRepositoryImpl implements PagamentoCustomRepository {

    /**
     * Left joins keep payments that have no boleto link, boleto, cadastro geral or person; those
     * columns then come back null. A payment linked to several boletos appears once per link, and
     * the count includes those extra rows.
     */
    private static final String FROM_PAGAMENTO = " from tribpagamento p "
            + "left join tribpagamentobloqueto pb on pb.entidade = p.entidade and pb.exerciciopagamento = p.exerciciopagamento "
            + "and pb.pagamento = p.pagamento "
            + "left join tribbloqueto b on b.id = pb.idbloqueto "
            + "left join tribcadastrogeral cg on cg.idkey = b.cadastrogeral "
            + "left join pessoa pe on pe.pessoa = b.pessoa "
            + "where p.entidade = :entidade";

    /**
     * Inner joins: only payment tributos that have a parcela tributo and a debit are reached. The
     * trailing WHERE binds the payment's three-part key, so extra conditions are appended with "
     * and ".
     */
    private static final String DEBITOS_DO_PAGAMENTO = " from tribpagamentobloqueto pb "
            + "join tribpagamentodebito pd on pd.idpagamentobloqueto = pb.idpagamentobloqueto "
            + "join tribdebitoparcelareceita r on r.iddebitoparcelareceita = pd.iddebitoparcelareceita "
            + "join tribdebito d on d.entidade = r.entidade and d.exercicio = r.exercicio and d.tipocadastro = r.tipocadastro "
            + "and d.cadastrogeral = r.cadastrogeral and d.guiarecolhimento = r.guiarecolhimento and d.subdivida = r.subdivida "
            + "where pb.entidade = :entidade and pb.exerciciopagamento = :exercicioPagamento and pb.pagamento = :pagamento";

    /**
     * Aliases match DebitoIdDTO's properties. Distinct collapses the several tributos of one debit
     * into a single row.
     */
    private static final String COLUNAS_DEBITO_ID = "select distinct d.iddebito as idDebito, d.entidade, d.exercicio, "
            + "d.tipocadastro as tipoCadastro, d.cadastrogeral as cadastroGeral, d.guiarecolhimento as divida, "
            + "d.subdivida as subDivida, d.idparcelamento as idParcelamento";

    private final NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * Used only by findPagamentos, to load entities by key.
     */
    private final EntityManager entityManager;

    public PagamentoCustomRepositoryImpl(NamedParameterJdbcTemplate jdbcTemplate, EntityManager entityManager) {
        this.jdbcTemplate = jdbcTemplate;
        this.entityManager = entityManager;
    }

    /**
     * Counts first, then fetches the page using the same conditions and parameters. The limit and
     * offset are bound only after the count has run.
     */
    @Override
    public Page<PagamentoDTO> findPagamentosDTO(Long entidade, FiltroPagamentoDTO filtro, Pageable pageable) {
        MapSqlParameterSource parametros = new MapSqlParameterSource("entidade", entidade);
        String condicoes = condicoes(filtro, parametros);
        Long total = jdbcTemplate.queryForObject("select count(*)" + FROM_PAGAMENTO + condicoes, parametros, Long.class);

        // estornado is true when any tributo paid through this boleto link is flagged "S". The
        // newest exercicio and payment number come first.
        StringBuilder sql = new StringBuilder("select p.entidade, p.exerciciopagamento as exercicioPagamento, p.pagamento, "
                + "p.exerciciolote as exercicioLote, p.lote, p.sequenciaarquivo as sequenciaLote, p.datapagamento as dataPagamento, "
                + "p.datalancamento as dataMovimento, p.datacredito as dataCredito, p.valorpago as valorPago, "
                + "b.bloqueto, b.exerciciobloqueto as exercicioBloqueto, b.nossonumero as nossoNumero, "
                + "cg.tipocadastro as tipoCadastro, cg.cadastrogeral as cadastroGeral, pe.nome as nomePessoa, "
                + "exists (select 1 from tribpagamentodebito pd where pd.idpagamentobloqueto = pb.idpagamentobloqueto "
                + "and pd.estorno = 'S') as estornado")
                .append(FROM_PAGAMENTO).append(condicoes)
                .append(" order by p.exerciciopagamento desc, p.pagamento desc");
        // An unpaged Pageable returns every matching row. For example, page 2 with size 20 gives
        // limit 20 and offset 40.
        if (pageable.isPaged()) {
            sql.append(" limit :limite offset :deslocamento");
            parametros.addValue("limite", pageable.getPageSize()).addValue("deslocamento", pageable.getOffset());
        }
        List<PagamentoDTO> pagamentos = jdbcTemplate.query(sql.toString(), parametros, new RalronexBeanPropertyRowMapper<>(PagamentoDTO.class));
        // A null count is treated as zero.
        return new PageImpl<>(pagamentos, pageable, Objects.isNull(total) ? 0L : total);
    }

    /**
     * Selects only the key columns, then loads each Pagamento with one EntityManager find per row.
     * Keys whose entity is not found are dropped. A payment with several boleto links yields its
     * key, and so the entity, more than once.
     */
    @Override
    public List<Pagamento> findPagamentos(Long entidade, FiltroPagamentoDTO filtro) {
        MapSqlParameterSource parametros = new MapSqlParameterSource("entidade", entidade);
        String sql = "select p.entidade, p.exerciciopagamento, p.pagamento" + FROM_PAGAMENTO + condicoes(filtro, parametros)
                + " order by p.exerciciopagamento desc, p.pagamento desc";
        // Columns are read by position 1 to 3, so the order of the select list matters.
        return jdbcTemplate.query(sql, parametros,
                        (rs, i) -> PagamentoId.of(rs.getLong(1), rs.getLong(2), rs.getLong(3)))
                .stream()
                .map(id -> entityManager.find(Pagamento.class, id))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Returns one row per payment that touched the parcela. valorPago sums what that payment paid
     * across the parcela's tributos. estornado is true if any of those tributos was reversed.
     * bool_or is a PostgreSQL aggregate.
     */
    @Override
    public List<DebitoParcelaPagamentoDTO> loadDebitoParcelaPagamento(Debito debito, Long parcela) {
        String sql = "select p.entidade, p.exerciciopagamento as exercicioPagamento, p.pagamento, p.lote, "
                + "p.exerciciolote as exercicioLote, p.datapagamento as dataPagamento, p.datalancamento as dataMovimento, "
                + "sum(pd.valorpago) as valorPago, bool_or(pd.estorno = 'S') as estornado "
                + "from tribpagamentodebito pd "
                + "join tribpagamentobloqueto pb on pb.idpagamentobloqueto = pd.idpagamentobloqueto "
                + "join tribpagamento p on p.entidade = pb.entidade and p.exerciciopagamento = pb.exerciciopagamento "
                + "and p.pagamento = pb.pagamento "
                + "join tribdebitoparcelareceita r on r.iddebitoparcelareceita = pd.iddebitoparcelareceita "
                + "where r.entidade = :entidade and r.exercicio = :exercicio and r.tipocadastro = :tipoCadastro "
                + "and r.cadastrogeral = :cadastroGeral and r.guiarecolhimento = :divida and r.subdivida = :subDivida "
                + "and r.parcela = :parcela "
                + "group by p.entidade, p.exerciciopagamento, p.pagamento, p.lote, p.exerciciolote, p.datapagamento, p.datalancamento "
                + "order by p.datapagamento, p.pagamento";
        // The debit's six-part key plus the parcela select the parcela tributos. A parcela with no
        // payment gives an empty list.
        MapSqlParameterSource parametros = new MapSqlParameterSource("entidade", debito.getEntidade())
                .addValue("exercicio", debito.getExercicio())
                .addValue("tipoCadastro", debito.getTipoCadastro())
                .addValue("cadastroGeral", debito.getCadastroGeralId())
                .addValue("divida", debito.getGuiaRecolhimento())
                .addValue("subDivida", debito.getSubDivida())
                .addValue("parcela", parcela);
        return jdbcTemplate.query(sql, parametros, new RalronexBeanPropertyRowMapper<>(DebitoParcelaPagamentoDTO.class));
    }

    /**
     * Debits of the payment that charge an ITBI (an ITBI record points at the debit).
     */
    @Override
    public List<DebitoIdDTO> findIdDebitoItbiListByPagamento(Long entidade, Long exercicioPagamento, Long pagamento) {
        // The ITBI test is a correlated exists, so a debit with several ITBI records still appears
        // once.
        String sql = COLUNAS_DEBITO_ID + DEBITOS_DO_PAGAMENTO
                + " and exists (select 1 from tribimobiliarioitbi i where i.iddebito = d.iddebito)";
        return jdbcTemplate.query(sql, parametrosPagamento(entidade, exercicioPagamento, pagamento),
                new RalronexBeanPropertyRowMapper<>(DebitoIdDTO.class));
    }

    /**
     * Debits of the payment with no parcela left unpaid.
     */
    @Override
    public List<DebitoIdDTO> findIdDebitoQuitadoListByPagamento(Long entidade, Long exercicioPagamento, Long pagamento) {
        // A debit qualifies only when none of its parcelas has a situação tipo other than "PAGO".
        // A situação code missing from tribsituacaoparcela counts as "ABERTO", so that parcela is
        // unpaid. Every parcela of the debit is checked, not only the parcelas this payment
        // touched.
        String sql = COLUNAS_DEBITO_ID + DEBITOS_DO_PAGAMENTO
                + " and not exists (select 1 from tribdebitoparcela dp "
                + "left join tribsituacaoparcela sp on sp.situacaoparcela = dp.situacaodebito "
                + "where dp.entidade = d.entidade and dp.exercicio = d.exercicio and dp.tipocadastro = d.tipocadastro "
                + "and dp.cadastrogeral = d.cadastrogeral and dp.guiarecolhimento = d.guiarecolhimento and dp.subdivida = d.subdivida "
                + "and coalesce(sp.tiposituacaoparcela, 'ABERTO') <> 'PAGO')";
        return jdbcTemplate.query(sql, parametrosPagamento(entidade, exercicioPagamento, pagamento),
                new RalronexBeanPropertyRowMapper<>(DebitoIdDTO.class));
    }

    @Override
    public List<Long> findIdDebitoNaoConstituidoByPagamento(Long entidade, Long exercicioPagamento, Long pagamento) {
        // A null constituido counts as "N", so such debits are included.
        String sql = "select distinct d.iddebito" + DEBITOS_DO_PAGAMENTO + " and coalesce(d.constituido, 'N') = 'N'";
        return jdbcTemplate.queryForList(sql, parametrosPagamento(entidade, exercicioPagamento, pagamento), Long.class);
    }

    /**
     * Binds the payment's three-part key under the names that DEBITOS_DO_PAGAMENTO expects.
     */
    private static MapSqlParameterSource parametrosPagamento(Long entidade, Long exercicioPagamento, Long pagamento) {
        return new MapSqlParameterSource("entidade", entidade)
                .addValue("exercicioPagamento", exercicioPagamento)
                .addValue("pagamento", pagamento);
    }

    /**
     * Returns the clauses and, as a side effect, binds their values into parametros. A null filter
     * or a null field adds nothing. A condition on a cg or b column drops payments that lack that
     * join, because null never equals a value.
     */
    private static String condicoes(FiltroPagamentoDTO filtro, MapSqlParameterSource parametros) {
        if (Objects.isNull(filtro)) {
            return "";
        }
        StringBuilder sql = new StringBuilder();
        // Payment number and exercicio arrive as text and are checked as digits; the other fields
        // are bound as given.
        condicao(sql, parametros, "p.pagamento", "pagamento", numero(filtro.getPagamento(), "pagamento"));
        condicao(sql, parametros, "p.exerciciopagamento", "exercicioPagamento", numero(filtro.getExercicioPagamento(), "exercício do pagamento"));
        condicao(sql, parametros, "p.lote", "lote", filtro.getLote());
        condicao(sql, parametros, "p.exerciciolote", "exercicioLote", filtro.getExercicioLote());
        condicao(sql, parametros, "cg.tipocadastro", "tipoCadastro", filtro.getTipoCadastro());
        condicao(sql, parametros, "cg.cadastrogeral", "cadastroGeral", filtro.getCadastroGeral());
        // A blank nossoNumero is ignored after trimming.
        condicao(sql, parametros, "b.nossonumero", "nossoNumero", StringUtils.trimToNull(filtro.getNossoNumero()));
        // Both bounds are inclusive and independent, so an initial date alone leaves the range
        // open at the end.
        intervalo(sql, parametros, "p.datapagamento", ">=", "dataPagamentoInicial", filtro.getDataPagamentoInicial());
        intervalo(sql, parametros, "p.datapagamento", "<=", "dataPagamentoFinal", filtro.getDataPagamentoFinal());
        intervalo(sql, parametros, "p.datalancamento", ">=", "dataMovimentoInicial", filtro.getDataMovimentoInicial());
        intervalo(sql, parametros, "p.datalancamento", "<=", "dataMovimentoFinal", filtro.getDataMovimentoFinal());
        return sql.toString();
    }

    /**
     * Null or blank text returns null, so its condition is skipped; otherwise only the digits 0 to
     * 9 are accepted. For example, " 42 " gives 42, and "4a" throws EloValidationException with
     * the field name and the raw value. A digit string too large for a long makes Long.valueOf
     * throw NumberFormatException.
     */
    private static Long numero(String valor, String campo) {
        String texto = StringUtils.trimToNull(valor);
        if (Objects.isNull(texto)) {
            return null;
        }
        if (!texto.matches("\\d+")) {
            throw new EloValidationException(String.format("Valor inválido para %s: %s.", campo, valor));
        }
        return Long.valueOf(texto);
    }

    /**
     * The value is always bound as a parameter, never concatenated. Each nome appears once per
     * query, so the bound names never collide.
     */
    private static void condicao(StringBuilder sql, MapSqlParameterSource parametros, String coluna, String nome, Object valor) {
        if (Objects.nonNull(valor)) {
            sql.append(" and ").append(coluna).append(" = :").append(nome);
            parametros.addValue(nome, valor);
        }
    }

    /**
     * Works like condicao with a comparison operator in place of equality. operador comes only
     * from the constant strings passed in condicoes.
     */
    private static void intervalo(StringBuilder sql, MapSqlParameterSource parametros, String coluna, String operador, String nome,
                                  Object valor) {
        if (Objects.nonNull(valor)) {
            sql.append(" and ").append(coluna).append(' ').append(operador).append(" :").append(nome);
            parametros.addValue(nome, valor);
        }
    }
}
