/*
 * Builds and runs native SQL over the debit tables with NamedParameterJdbcTemplate, mapping each
 * row onto a DTO by column alias. Most queries chain tribdebito (d) to its parcelas (dp) through
 * JOIN_PARCELA and each parcela to its tributos (r) through JOIN_TRIBUTO. Filter-driven queries
 * start from fixed WHERE text and append "and" clauses through condicao and limite. Those helpers
 * add the SQL and bind the parameter together, so the two always stay in step. Per-parcela lookups
 * share filtroParcela and parametrosParcela, whose placeholder names must agree.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.dto.DebitoConstituidoItemDTO;
import br.com.ralronex.tributos.dto.DebitoConsultaCancelamentoPorParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoConsultaCreditoPorParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoConsultaDTO;
import br.com.ralronex.tributos.dto.DebitoConsultaTributoPorParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoDetalheParcelasDTO;
import br.com.ralronex.tributos.dto.DebitoDividaAtivaAvulsaDTO;
import br.com.ralronex.tributos.dto.DebitoGeracaoDividaAtivaAvulsaDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDividaAtivaAvulsaDTO;
import br.com.ralronex.tributos.dto.documento.cda.DebitoGeracaoCdaDTO;
import br.com.ralronex.tributos.dto.documento.cda.GeracaoLoteCdaDTO;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * Debit queries in native SQL. A parcela of a debit is joined on the debit's key columns
 * (entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida).
 */
@RequiredArgsConstructor
public class DebitoCustomRepositoryImpl implements DebitoCustomRepository {

    /**
     * Needs aliases d and dp in scope. Parcela is not among these columns, so a debit matches
     * every one of its parcelas.
     */
    private static final String JOIN_PARCELA = "dp.entidade = d.entidade and dp.exercicio = d.exercicio "
            + "and dp.tipocadastro = d.tipocadastro and dp.cadastrogeral = d.cadastrogeral "
            + "and dp.guiarecolhimento = d.guiarecolhimento and dp.subdivida = d.subdivida";

    /**
     * Adds parcela to the key, so each r row belongs to exactly one parcela; it needs aliases r
     * and dp.
     */
    private static final String JOIN_TRIBUTO = "r.entidade = dp.entidade and r.exercicio = dp.exercicio "
            + "and r.tipocadastro = dp.tipocadastro and r.cadastrogeral = dp.cadastrogeral "
            + "and r.guiarecolhimento = dp.guiarecolhimento and r.subdivida = dp.subdivida and r.parcela = dp.parcela";

    private final NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * Used only to read the JSON filter of findDebitosGeracaoCDA.
     */
    private final ObjectMapper objectMapper;

    @Override
    public DebitoConsultaDTO findDebitoConsulta(Long idDebito) {
        // The left join keeps a debit whose guia has no tribguiarecolhimento row; descricaoDivida
        // then comes back null.
        String sql = "select d.iddebito as idDebito, d.entidade, d.exercicio, d.tipocadastro as tipoCadastro, "
                + "d.cadastrogeral as cadastroGeral, d.guiarecolhimento as divida, g.descricao as descricaoDivida, "
                + "d.subdivida as subDivida, d.datalancamento as dataLancamento, d.constituido, d.parcelado "
                + "from tribdebito d left join tribguiarecolhimento g on g.entidade = d.entidade and g.exercicio = d.exercicio "
                + "and g.guiarecolhimento = d.guiarecolhimento where d.iddebito = :idDebito";
        // query plus findFirst, instead of queryForObject, turns zero rows into an
        // EloValidationException with a readable message rather than a data-access exception.
        return jdbcTemplate.query(sql, new MapSqlParameterSource("idDebito", idDebito),
                        new RalronexBeanPropertyRowMapper<>(DebitoConsultaDTO.class)).stream().findFirst()
                .orElseThrow(() -> new EloValidationException(String.format("Débito %d não encontrado.", idDebito)));
    }

    @Override
    public List<DebitoConsultaDTO.Parcela> findDebitosParcelasConsulta(Long idDebito) {
        // valor is a correlated sum of the parcela's tributos, and coalesce shows 0 for a parcela
        // without tributos. For example, tributos of 10.00 and 5.50 give 15.50. The left join
        // keeps parcelas whose situação has no description row. An unknown id gives an empty list,
        // not an error.
        String sql = "select dp.parcela, dp.datavencimento as dataVencimento, dp.situacaolegal as situacaoLegal, "
                + "dp.situacaodebito as situacao, sp.descricao as descricaoSituacao, "
                + "coalesce((select sum(r.valor) from tribdebitoparcelareceita r where " + JOIN_TRIBUTO + "), 0) as valor "
                + "from tribdebito d join tribdebitoparcela dp on " + JOIN_PARCELA + " "
                + "left join tribsituacaoparcela sp on sp.situacaoparcela = dp.situacaodebito "
                + "where d.iddebito = :idDebito order by dp.parcela";
        return jdbcTemplate.query(sql, new MapSqlParameterSource("idDebito", idDebito),
                new RalronexBeanPropertyRowMapper<>(DebitoConsultaDTO.Parcela.class));
    }

    @Override
    public List<DebitoConsultaDTO.Tributo> findDebitosTributosConsulta(Long idDebito) {
        // Joins on the six debit key columns without parcela, so these are the debit-level
        // tributos of tribdebitoreceita, not per-parcela values.
        String sql = "select t.receita as tributo, t.valorreceita as valorTributo, t.valorrenuncia as valorRenuncia "
                + "from tribdebito d join tribdebitoreceita t on t.entidade = d.entidade and t.exercicio = d.exercicio "
                + "and t.tipocadastro = d.tipocadastro and t.cadastrogeral = d.cadastrogeral "
                + "and t.guiarecolhimento = d.guiarecolhimento and t.subdivida = d.subdivida "
                + "where d.iddebito = :idDebito order by t.receita";
        return jdbcTemplate.query(sql, new MapSqlParameterSource("idDebito", idDebito),
                new RalronexBeanPropertyRowMapper<>(DebitoConsultaDTO.Tributo.class));
    }

    @Override
    public DebitoDetalheParcelasDTO findDebitosParcelasByIdAndParcela(Long idDebito, Long parcela) {
        String sql = "select d.entidade, dp.mesreferencia as mesReferencia, dp.anoreferencia as anoReferencia, "
                + "dp.idcartorio as idCartorio, dp.numerodistribuicao as numeroDistribuicao, dp.livro as numeroLivro, "
                + "dp.exerciciolivro as exercicioLivroId, dp.numerofolha as numeroFolha, dp.numeroinscricao as numeroInscricao, "
                + "dp.dataajuizamento as dataAjuizamento, dp.processojudicial as processoJudicial "
                + "from tribdebito d join tribdebitoparcela dp on " + JOIN_PARCELA + " "
                + "where d.iddebito = :idDebito and dp.parcela = :parcela";
        // Both values must match; an existing debit with a parcela number it lacks still ends in
        // the not-found error below.
        MapSqlParameterSource parametros = new MapSqlParameterSource("idDebito", idDebito).addValue("parcela", parcela);
        return jdbcTemplate.query(sql, parametros, new RalronexBeanPropertyRowMapper<>(DebitoDetalheParcelasDTO.class))
                .stream().findFirst()
                .orElseThrow(() -> new EloValidationException(String.format("Parcela %d do débito %d não encontrada.", parcela, idDebito)));
    }

    @Override
    public List<DebitoConsultaCancelamentoPorParcelaDTO> findCancelamentosPorParcela(Debito debito, Long parcela) {
        // One row per cancellation item. Estornado items are listed too, not filtered out.
        // Cancellations on the same date are ordered by idcancelamento.
        String sql = "select c.entidade, c.exercicio, c.idcancelamento as idCancelamento, c.datacancelamento as dataCancelamento, "
                + "r.receita as tributo, ci.valor, ci.estornado "
                + "from tribcancelamentodebitoitem ci "
                + "join tribcancelamentodebito c on c.entidade = ci.entidade and c.exercicio = ci.exercicio and c.idcancelamento = ci.idcancelamento "
                + "join tribdebitoparcelareceita r on r.iddebitoparcelareceita = ci.iddebitoparcelareceita "
                + "where " + filtroParcela("r") + " order by c.datacancelamento, c.idcancelamento";
        return jdbcTemplate.query(sql, parametrosParcela(debito, parcela),
                new RalronexBeanPropertyRowMapper<>(DebitoConsultaCancelamentoPorParcelaDTO.class));
    }

    @Override
    public List<DebitoConsultaCreditoPorParcelaDTO> findCreditosPorParcelas(Debito debito, Long parcela) {
        // Follows the payment chain from pagamentodebito to bloqueto to pagamento. Rows marked
        // estorno are kept, and payments on the same date are ordered by number.
        String sql = "select p.exerciciopagamento as exercicioPagamento, p.pagamento, p.datapagamento as dataPagamento, "
                + "r.receita as tributo, pd.valorpago as valorPago, pd.estorno "
                + "from tribpagamentodebito pd "
                + "join tribpagamentobloqueto pb on pb.idpagamentobloqueto = pd.idpagamentobloqueto "
                + "join tribpagamento p on p.entidade = pb.entidade and p.exerciciopagamento = pb.exerciciopagamento and p.pagamento = pb.pagamento "
                + "join tribdebitoparcelareceita r on r.iddebitoparcelareceita = pd.iddebitoparcelareceita "
                + "where " + filtroParcela("r") + " order by p.datapagamento, p.pagamento";
        return jdbcTemplate.query(sql, parametrosParcela(debito, parcela),
                new RalronexBeanPropertyRowMapper<>(DebitoConsultaCreditoPorParcelaDTO.class));
    }

    @Override
    public List<DebitoConsultaTributoPorParcelaDTO> findTributosPorParcelas(Debito debito, Long parcela) {
        // Reads the parcela's tributos directly, keyed by the same seven values as the other
        // per-parcela queries.
        String sql = "select r.iddebitoparcelareceita as idDebitoParcelaReceita, r.receita as tributo, r.valor, "
                + "r.valororiginal as valorOriginal from tribdebitoparcelareceita r where " + filtroParcela("r")
                + " order by r.receita";
        return jdbcTemplate.query(sql, parametrosParcela(debito, parcela),
                new RalronexBeanPropertyRowMapper<>(DebitoConsultaTributoPorParcelaDTO.class));
    }

    @Override
    public List<DebitoIdDTO> findDebitosIdRelacionadosPagamento(Long entidade, Long exercicioPagamento, Long pagamento) {
        // distinct is needed because one payment usually covers several tributos or parcelas of
        // the same debit, which would repeat that debit once per tributo paid.
        String sql = "select distinct d.iddebito as idDebito, d.entidade, d.exercicio, d.tipocadastro as tipoCadastro, "
                + "d.cadastrogeral as cadastroGeral, d.guiarecolhimento as divida, d.subdivida as subDivida, "
                + "d.idparcelamento as idParcelamento "
                + "from tribpagamentobloqueto pb "
                + "join tribpagamentodebito pd on pd.idpagamentobloqueto = pb.idpagamentobloqueto "
                + "join tribdebitoparcelareceita r on r.iddebitoparcelareceita = pd.iddebitoparcelareceita "
                + "join tribdebito d on d.entidade = r.entidade and d.exercicio = r.exercicio and d.tipocadastro = r.tipocadastro "
                + "and d.cadastrogeral = r.cadastrogeral and d.guiarecolhimento = r.guiarecolhimento and d.subdivida = r.subdivida "
                + "where pb.entidade = :entidade and pb.exerciciopagamento = :exercicio and pb.pagamento = :pagamento";
        // The name exercicio is bound to exercicioPagamento and compared with the bloqueto's
        // payment year, not the debit's exercicio.
        MapSqlParameterSource parametros = new MapSqlParameterSource("entidade", entidade)
                .addValue("exercicio", exercicioPagamento).addValue("pagamento", pagamento);
        return jdbcTemplate.query(sql, parametros, new RalronexBeanPropertyRowMapper<>(DebitoIdDTO.class));
    }

    @Override
    public Long totalDebitosConstituidos(FiltroConsultaDebitoDTO filtro) {
        // count distinct is needed because the parcela join yields one row per parcela. With the
        // due-date filters, a debit counts once if any of its parcelas falls in range: parcelas 1
        // and 2 with only parcela 2 in range still count as 1.
        StringBuilder sql = new StringBuilder("select count(distinct d.iddebito) from tribdebito d join tribdebitoparcela dp on ")
                .append(JOIN_PARCELA).append(" where d.constituido = 'S'");
        // Each filter field left null adds no condition; with all of them null, every constituted
        // debit is counted.
        MapSqlParameterSource parametros = new MapSqlParameterSource();
        condicao(sql, parametros, "d.entidade", "entidade", filtro.getEntidade());
        condicao(sql, parametros, "d.exercicio", "exercicio", filtro.getExercicio());
        condicao(sql, parametros, "d.tipocadastro", "tipoCadastro", filtro.getTipoCadastro());
        condicao(sql, parametros, "d.cadastrogeral", "cadastroGeral", filtro.getCadastroGeral());
        condicao(sql, parametros, "d.guiarecolhimento", "divida", filtro.getDivida());
        if (filtro.getDataVencimentoInicial() != null) {
            sql.append(" and dp.datavencimento >= :dataVencimentoInicial");
            parametros.addValue("dataVencimentoInicial", filtro.getDataVencimentoInicial());
        }
        if (filtro.getDataVencimentoFinal() != null) {
            sql.append(" and dp.datavencimento <= :dataVencimentoFinal");
            parametros.addValue("dataVencimentoFinal", filtro.getDataVencimentoFinal());
        }
        return jdbcTemplate.queryForObject(sql.toString(), parametros, Long.class);
    }

    @Override
    public List<DebitoDividaAtivaAvulsaDTO> findDebitosDividaAtivaAvulsa(FiltroConsultaDebitoDividaAtivaAvulsaDTO filtro) {
        // Only parcelas with situacaolegal 1 and an open situação type count, and valor is the sum
        // of their tributos for each debit.
        StringBuilder sql = new StringBuilder("select d.iddebito as idDebito, d.exercicio, d.tipocadastro as tipoCadastro, "
                + "d.cadastrogeral as cadastroGeral, d.guiarecolhimento as divida, d.subdivida as subDivida, sum(r.valor) as valor "
                + "from tribdebito d join tribdebitoparcela dp on " + JOIN_PARCELA + " "
                + "join tribdebitoparcelareceita r on " + JOIN_TRIBUTO + " "
                + "join tribsituacaoparcela sp on sp.situacaoparcela = dp.situacaodebito "
                + "where dp.situacaolegal = 1 and sp.tiposituacaoparcela = 'ABERTO'");
        MapSqlParameterSource parametros = new MapSqlParameterSource();
        // The filters must be appended before the group by below, or their "and" clauses would
        // land after it and break the statement.
        condicao(sql, parametros, "d.entidade", "entidade", filtro.getEntidade());
        condicao(sql, parametros, "d.tipocadastro", "tipoCadastro", filtro.getTipoCadastro());
        condicao(sql, parametros, "d.cadastrogeral", "cadastroGeral", filtro.getCadastroGeral());
        condicao(sql, parametros, "d.exercicio", "exercicio", filtro.getExercicio());
        condicao(sql, parametros, "d.guiarecolhimento", "divida", filtro.getDivida());
        // Every non-aggregated column is in the group by, so each debit gives exactly one row.
        sql.append(" group by d.iddebito, d.exercicio, d.tipocadastro, d.cadastrogeral, d.guiarecolhimento, d.subdivida "
                + "order by d.exercicio, d.guiarecolhimento, d.subdivida");
        return jdbcTemplate.query(sql.toString(), parametros, new RalronexBeanPropertyRowMapper<>(DebitoDividaAtivaAvulsaDTO.class));
    }

    @Override
    public List<DebitoGeracaoDividaAtivaAvulsaDTO> findDebitogeracaoCDAAvulsa(DebitoDividaAtivaAvulsaDTO debito, Long entidade) {
        // Lists the same open parcelas as findDebitosDividaAtivaAvulsa, one row per tributo.
        // Checking entidade as well makes an id from another entidade return nothing.
        String sql = "select d.iddebito as idDebito, r.iddebitoparcelareceita as idDebitoParcelaReceita, dp.parcela, "
                + "r.receita as tributo, dp.datavencimento as dataVencimento, r.valor "
                + "from tribdebito d join tribdebitoparcela dp on " + JOIN_PARCELA + " "
                + "join tribdebitoparcelareceita r on " + JOIN_TRIBUTO + " "
                + "join tribsituacaoparcela sp on sp.situacaoparcela = dp.situacaodebito "
                + "where d.iddebito = :idDebito and d.entidade = :entidade and dp.situacaolegal = 1 "
                + "and sp.tiposituacaoparcela = 'ABERTO' order by dp.parcela, r.receita";
        MapSqlParameterSource parametros = new MapSqlParameterSource("idDebito", debito.getIdDebito()).addValue("entidade", entidade);
        return jdbcTemplate.query(sql, parametros, new RalronexBeanPropertyRowMapper<>(DebitoGeracaoDividaAtivaAvulsaDTO.class));
    }

    @Override
    public List<DebitoGeracaoCdaDTO> findDebitosGeracaoCDA(String filtro, Long entidade) {
        GeracaoLoteCdaDTO criterios;
        try {
            // The JSON is parsed before any SQL is built, so a malformed filter fails with the
            // parser's message and the database is never touched.
            criterios = objectMapper.readValue(filtro, GeracaoLoteCdaDTO.class);
        } catch (JsonProcessingException e) {
            throw new EloValidationException("Filtro de geração de CDA inválido: " + e.getOriginalMessage());
        }
        // cdaIndividual is a bound constant repeated on every row. r.valor > 0 leaves out zero and
        // negative tributos. The not exists skips tributos already in an item of a document not
        // marked cancelled, and a null cancelado counts as not cancelled. The inner join to
        // tribcadastrogeral drops debits without a cadastro row. The left join leaves idDivida
        // null when the guia row is missing.
        StringBuilder sql = new StringBuilder("select d.iddebito as idDebito, cg.idkey as idCadastroGeral, d.cadastrogeral as cadastroGeral, "
                + "d.tipocadastro as tipoCadastro, :cdaIndividual as cdaIndividual, d.exercicio as exercicioDebito, g.idkey as idDivida, "
                + "d.guiarecolhimento as divida, r.iddebitoparcelareceita as idDebitoParcelaTributo, "
                + "r.receita as tributo, d.datalancamento as dataLancamento, d.dataprimeiraparcela as dataPrimeiraParcela, "
                + "dp.datavencimento as dataVencimento, d.formacorrecao as formaCorrecao, d.parcelado, d.reparcelado, "
                + "dp.situacaolegal as situacaoLegal, r.valor "
                + "from tribdebito d join tribdebitoparcela dp on " + JOIN_PARCELA + " "
                + "join tribdebitoparcelareceita r on " + JOIN_TRIBUTO + " "
                + "join tribsituacaoparcela sp on sp.situacaoparcela = dp.situacaodebito "
                + "join tribcadastrogeral cg on cg.tipocadastro = d.tipocadastro and cg.cadastrogeral = d.cadastrogeral "
                + "left join tribguiarecolhimento g on g.entidade = d.entidade and g.exercicio = d.exercicio and g.guiarecolhimento = d.guiarecolhimento "
                + "where d.entidade = :entidade and dp.situacaolegal = 1 and sp.tiposituacaoparcela = 'ABERTO' and r.valor > 0 "
                + "and not exists (select 1 from tribdocumentoitemdividaativa i join tribdocumento doc on doc.entidade = i.entidade "
                + "and doc.exercicio = i.exercicio and doc.tipodocumento = i.tipodocumento and doc.documento = i.documento "
                + "where i.entidade = r.entidade and i.exerciciodebito = r.exercicio and i.tipocadastro = r.tipocadastro "
                + "and i.cadastrogeral = r.cadastrogeral and i.codigodivida = r.guiarecolhimento and i.subdivida = r.subdivida "
                + "and i.parcela = r.parcela and i.tributo = r.receita and coalesce(doc.cancelado, 'N') <> 'S')");
        MapSqlParameterSource parametros = new MapSqlParameterSource("entidade", entidade)
                .addValue("cdaIndividual", Boolean.TRUE.equals(criterios.getCdaIndividual()) ? "S" : "N");
        condicao(sql, parametros, "d.tipocadastro", "tipoCadastro", criterios.getTipoCadastro());
        // Each bound is optional and independent; with only cadastroGeralInicial given, the range
        // is open at the top.
        limite(sql, parametros, "d.cadastrogeral >=", "cadastroGeralInicial", criterios.getCadastroGeralInicial());
        limite(sql, parametros, "d.cadastrogeral <=", "cadastroGeralFinal", criterios.getCadastroGeralFinal());
        limite(sql, parametros, "d.exercicio >=", "exercicioInicial", criterios.getExercicioInicial());
        limite(sql, parametros, "d.exercicio <=", "exercicioFinal", criterios.getExercicioFinal());
        // Due dates have only an upper bound here; there is no initial due date.
        limite(sql, parametros, "dp.datavencimento <=", "dataVencimentoFinal", criterios.getDataVencimentoFinal());
        // An empty list is skipped because "in ()" is not valid SQL. The template expands a
        // non-empty collection into one placeholder per element.
        if (Objects.nonNull(criterios.getDividas()) && !criterios.getDividas().isEmpty()) {
            sql.append(" and d.guiarecolhimento in (:dividas)");
            parametros.addValue("dividas", criterios.getDividas());
        }
        // This order keeps the rows of one cadastro, and within it of one debit and parcela,
        // together.
        sql.append(" order by d.tipocadastro, d.cadastrogeral, d.exercicio, d.guiarecolhimento, d.subdivida, dp.parcela, r.receita");
        return jdbcTemplate.query(sql.toString(), parametros, new RalronexBeanPropertyRowMapper<>(DebitoGeracaoCdaDTO.class));
    }

    /**
     * comparacao carries the column and the operator, such as "d.exercicio >=", and a null value
     * leaves both the SQL and the parameters untouched.
     */
    private static void limite(StringBuilder sql, MapSqlParameterSource parametros, String comparacao, String nome, Object valor) {
        if (valor != null) {
            sql.append(" and ").append(comparacao).append(" :").append(nome);
            parametros.addValue(nome, valor);
        }
    }

    /**
     * The placeholder names here must match the keys set in parametrosParcela. The alias lets the
     * condition apply to any table with these columns; every caller passes "r".
     */
    private static String filtroParcela(String alias) {
        return alias + ".entidade = :entidade and " + alias + ".exercicio = :exercicio and " + alias + ".tipocadastro = :tipoCadastro and "
                + alias + ".cadastrogeral = :cadastroGeral and " + alias + ".guiarecolhimento = :divida and "
                + alias + ".subdivida = :subDivida and " + alias + ".parcela = :parcela";
    }

    /**
     * The debit's guiaRecolhimento is bound as divida, and its cadastroGeralId as cadastroGeral,
     * to match the names in filtroParcela.
     */
    private static MapSqlParameterSource parametrosParcela(Debito debito, Long parcela) {
        return new MapSqlParameterSource("entidade", debito.getEntidade())
                .addValue("exercicio", debito.getExercicio())
                .addValue("tipoCadastro", debito.getTipoCadastro())
                .addValue("cadastroGeral", debito.getCadastroGeralId())
                .addValue("divida", debito.getGuiaRecolhimento())
                .addValue("subDivida", debito.getSubDivida())
                .addValue("parcela", parcela);
    }

    /**
     * The tributos of the parcelas of a constituted debit with a value, limited by the filter's due
     * dates and, when asked, to the open parcelas.
     */
    @Override
    public List<DebitoConstituidoItemDTO> findAllDebitoConstituidoById(FiltroConsultaDebitoDTO filtro, Long idDebito) {
        // Juros, multa and correção are fixed at 0 and valorLiquido equals valor, so no update of
        // values happens here. r.valor <> 0 keeps negative values. The left join keeps parcelas
        // whose situação has no row, unless only open parcelas are asked for. Of the filter, only
        // the due dates and that flag are used.
        StringBuilder sql = new StringBuilder("select d.iddebito as idDebito, d.entidade, d.exercicio, d.tipocadastro as tipoCadastro, "
                + "d.cadastrogeral as cadastroGeral, d.guiarecolhimento as divida, dp.parcela, r.receita as tributo, "
                + "d.formacorrecao as formaCorrecao, dp.situacaolegal as situacaoLegal, d.parcelado, "
                + "d.datalancamento as dataLancamento, d.dataprimeiraparcela as dataPrimeiraParcela, "
                + "dp.datavencimento as dataVencimento, r.valor, 0 as valorJuros, 0 as valorMulta, 0 as valorCorrecao, "
                + "r.valor as valorLiquido from tribdebito d join tribdebitoparcela dp on " + JOIN_PARCELA + " "
                + "join tribdebitoparcelareceita r on " + JOIN_TRIBUTO + " "
                + "left join tribsituacaoparcela sp on sp.situacaoparcela = dp.situacaodebito "
                + "where d.iddebito = :idDebito and d.constituido = 'S' and r.valor <> 0");
        MapSqlParameterSource parametros = new MapSqlParameterSource("idDebito", idDebito);
        if (filtro.getDataVencimentoInicial() != null) {
            sql.append(" and dp.datavencimento >= :dataVencimentoInicial");
            parametros.addValue("dataVencimentoInicial", filtro.getDataVencimentoInicial());
        }
        if (filtro.getDataVencimentoFinal() != null) {
            sql.append(" and dp.datavencimento <= :dataVencimentoFinal");
            parametros.addValue("dataVencimentoFinal", filtro.getDataVencimentoFinal());
        }
        if (Boolean.TRUE.equals(filtro.getSomenteParcelasEmAberto())) {
            // In the WHERE clause, a parcela with no situação row has a null type and is excluded.
            sql.append(" and sp.tiposituacaoparcela = 'ABERTO'");
        }
        sql.append(" order by dp.parcela, r.receita");
        return jdbcTemplate.query(sql.toString(), parametros, new RalronexBeanPropertyRowMapper<>(DebitoConstituidoItemDTO.class));
    }

    /**
     * Adds an equality condition only for a non-null value, so a filter field can never ask for
     * "is null". For example, entidade 5 appends " and d.entidade = :entidade" and binds 5.
     */
    private static void condicao(StringBuilder sql, MapSqlParameterSource parametros, String coluna, String nome, Object valor) {
        if (valor != null) {
            sql.append(" and ").append(coluna).append(" = :").append(nome);
            parametros.addValue(nome, valor);
        }
    }
}
