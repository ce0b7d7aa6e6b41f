package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.LivroRegistro;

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

    private final NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * Records on the parcela the book, page and inscription number of the register, its new legal
     * situation and situação; a book that englobes parcelas also dates the inscription today.
     */
    public void updateDebitoParcela(DebitoParcelaId id, LivroRegistro livroRegistro, Integer situacaoLegal, Long situacao,
                                    Boolean englobaParcela) {
        String sql = "update tribdebitoparcela set exerciciolivro = :exercicioLivro, livro = :livro, "
                + "numerofolha = :numeroFolha, numeroinscricao = :numeroInscricao, situacaolegal = :situacaoLegal, "
                + "situacaodebito = :situacao, datasituacao = current_date"
                + (Boolean.TRUE.equals(englobaParcela) ? ", datadividaativa = current_date " : " ")
                + "where entidade = :entidade and exercicio = :exercicio and tipocadastro = :tipoCadastro "
                + "and cadastrogeral = :cadastroGeral and guiarecolhimento = :divida and subdivida = :subDivida and parcela = :parcela";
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
        jdbcTemplate.update(sql, parametros);
    }
}
