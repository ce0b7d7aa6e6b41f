/*
 * Native SQL through a named-parameter JDBC template, used to generate a dívida ativa book. Two
 * selection queries share one FROM/WHERE fragment and take the same caller-built filter: one
 * returns the constituted debits, the other the nonzero parcela tributos of those debits. A third
 * query reads the highest sequence, page and inscription numbers already used in a book. The
 * update then stamps each inscribed parcela with its register and new situations.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.LivroId;
import br.com.ralronex.tributos.domain.LivroRegistro;
import br.com.ralronex.tributos.dto.dividaativa.GeraLivroDebitoParcelaTributoDTO;
import br.com.ralronex.tributos.dto.dividaativa.LivroExistenteSequenciadoresDTO;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Writes the inscription of debit parcelas in a dívida ativa book.
 */
@Repository
@RequiredArgsConstructor
public class GeraLivroRepository {

    /**
     * Injected through the Lombok-generated constructor and shared by every query here.
     */
    private final NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * Records on the parcela the book, page and inscription number of the register, its new legal
     * situation and situação; a book that englobes parcelas also dates the inscription today.
     */
    public void updateDebitoParcela(DebitoParcelaId id, LivroRegistro livroRegistro, Integer situacaoLegal, Long situacao,
                                    Boolean englobaParcela) {
        // The datadividaativa assignment is added only when englobaParcela is TRUE; null or FALSE
        // leaves that column as it is. The space at the end of both branches keeps "where" apart
        // from the preceding text. Both dates come from the database's current_date, not from the
        // JVM clock.
        String sql = "update tribdebitoparcela set exerciciolivro = :exercicioLivro, livro = :livro, "
                + "numerofolha = :numeroFolha, numeroinscricao = :numeroInscricao, situacaolegal = :situacaoLegal, "
                + "situacaodebito = :situacao, datasituacao = current_date"
                + (Boolean.TRUE.equals(englobaParcela) ? ", datadividaativa = current_date " : " ")
                + "where entidade = :entidade and exercicio = :exercicio and tipocadastro = :tipoCadastro "
                + "and cadastrogeral = :cadastroGeral and guiarecolhimento = :divida and subdivida = :subDivida and parcela = :parcela";
        // The book's exercicio and number are read from the register's nested LivroId. The seven
        // parts of the parcela key limit the update to that parcela.
        MapSqlParameterSource parametros = new MapSqlParameterSource()
                .addValue("exercicioLivro", livroRegistro.getId().getLivro().getId().getExercicio())
                .addValue("livro", livroRegistro.getId().getLivro().getId().getLivro())
                .addValue("numeroFolha", livroRegistro.getNumeroFolha())
                .addValue("numeroInscricao", livroRegistro.getNumeroInscricao())
                .addValue("situacaoLegal", situacaoLegal)
                .addValue("situacao", situacao)
                .addValue("entidade", id.getEntidade())
                .addValue("exercicio", id.getExercicio())
                .addValue("tipoCadastro", id.getTipoCadastro())
                .addValue("cadastroGeral", id.getCadastroGeral())
                .addValue("divida", id.getDivida())
                .addValue("subDivida", id.getSubDivida())
                .addValue("parcela", id.getParcela());
        // The affected-row count is ignored, so a key that matches no row changes nothing and
        // raises no error.
        jdbcTemplate.update(sql, parametros);
    }

    /**
     * Joins debit, parcela, parcela tributo and parcela situation on the six-column debit key,
     * plus parcela for tributos. The fragment ends inside a WHERE clause, so an appended filter
     * must be empty or begin with " and ". The inner join to tribsituacaoparcela drops any parcela
     * whose situação has no row there.
     */
    private static final String FROM_PARCELA_TRIBUTO = " from tribdebito td join tribdebitoparcela tdp on tdp.entidade = td.entidade "
            + "and tdp.exercicio = td.exercicio and tdp.tipocadastro = td.tipocadastro and tdp.cadastrogeral = td.cadastrogeral "
            + "and tdp.guiarecolhimento = td.guiarecolhimento and tdp.subdivida = td.subdivida "
            + "join tribdebitoparcelareceita tdpr on tdpr.entidade = tdp.entidade and tdpr.exercicio = tdp.exercicio "
            + "and tdpr.tipocadastro = tdp.tipocadastro and tdpr.cadastrogeral = tdp.cadastrogeral "
            + "and tdpr.guiarecolhimento = tdp.guiarecolhimento and tdpr.subdivida = tdp.subdivida and tdpr.parcela = tdp.parcela "
            + "join tribsituacaoparcela tsp on tsp.situacaoparcela = tdp.situacaodebito "
            + "where td.constituido = 'S' and tdpr.valor <> 0";

    /**
     * The debts with parcela tributos matching the book's filter (FiltroGeraLivroDTO.getFiltro).
     */
    public List<Long> getDebitos(String filtro) {
        // The filter is concatenated into the SQL text, not bound, and no parameters are bound at
        // all. Distinct collapses the many tributo rows of a debit into one id.
        return jdbcTemplate.queryForList("select distinct td.iddebito" + FROM_PARCELA_TRIBUTO + filtro + " order by td.iddebito",
                new MapSqlParameterSource(), Long.class);
    }

    /**
     * The parcela tributos matching the filter, with their principal.
     */
    public List<GeraLivroDebitoParcelaTributoDTO> getParcelaTributos(String filtro) {
        // Aliases match the DTO's property names for the row mapper. There is one row per parcela
        // tributo, ordered by parcela and then tributo, so rows of different debits interleave
        // when the filter covers several debits.
        return jdbcTemplate.query("select tdpr.iddebitoparcelareceita as idDebitoParcelaTributo, td.iddebito as idDebito, td.entidade, "
                        + "td.exercicio, td.tipocadastro as tipoCadastro, td.cadastrogeral as cadastroGeral, td.guiarecolhimento as divida, "
                        + "td.subdivida as subDivida, tdp.parcela, tdpr.receita as tributo, tdp.datavencimento as dataVencimento, "
                        + "td.parcelado, td.reparcelado, tdp.situacaodebito as situacao, tsp.tiposituacaoparcela as tipoSituacaoParcela, "
                        + "tdpr.valor as valorPrincipal" + FROM_PARCELA_TRIBUTO + filtro + " order by tdp.parcela, tdpr.receita",
                new MapSqlParameterSource(), new RalronexBeanPropertyRowMapper<>(GeraLivroDebitoParcelaTributoDTO.class));
    }

    /**
     * Coalesce turns a book with no registers into zeros, so the query always returns exactly one
     * row for queryForObject. Each maximum is taken on its own, so the three values may come from
     * different registers.
     */
    public LivroExistenteSequenciadoresDTO getLastLivroExistenteSequenciadores(LivroId livroId) {
        return jdbcTemplate.queryForObject("select coalesce(max(sequencia), 0) as sequencia, coalesce(max(numerofolha), 0) as numeroFolha, "
                        + "coalesce(max(numeroinscricao), 0) as numeroInscricao from triblivroregistro "
                        + "where entidade = :entidade and exercicio = :exercicio and livro = :livro",
                new MapSqlParameterSource().addValue("entidade", livroId.getEntidade()).addValue("exercicio", livroId.getExercicio())
                        .addValue("livro", livroId.getLivro()),
                new RalronexBeanPropertyRowMapper<>(LivroExistenteSequenciadoresDTO.class));
    }
}
