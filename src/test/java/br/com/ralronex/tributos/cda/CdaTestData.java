package br.com.ralronex.tributos.cda;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Committed data for the CDA lot tests: every id and code comes from the sequence s_teste_cda (from
 * 920000000 up), so runs and test classes never share rows. The main entidade is reused when there
 * is one; otherwise entidade 1 becomes it. Debts are of cadastros of type 2 in dívida ativa, each
 * with one open parcela of one tributo due on 10 March of last year; their dívida charges 1% juros
 * a month (full months) in dívida ativa, and no multa or correção.
 */
final class CdaTestData {

    private final JdbcTemplate jdbc;

    final Long entidade;

    final Long exercicio = (long) LocalDate.now().getYear() - 1;

    final Long divida;

    final Long formaCorrecao;

    CdaTestData(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
        jdbc.execute("create sequence if not exists s_teste_cda start 920000000");
        jdbc.update("insert into entidade (entidade, cnpj, principal, unidadefederacao) select 1, '11111111000191', 'N', 'PR' "
                + "where not exists (select 1 from entidade where entidade = 1)");
        jdbc.update("update entidade set principal = 'S' where entidade = 1 and not exists (select 1 from entidade where principal = 'S')");
        entidade = jdbc.queryForObject("select entidade from entidade where principal = 'S'", Long.class);
        jdbc.update("insert into tribentidadetributacao (idkey) select ? where not exists (select 1 from tribentidadetributacao where idkey = ?)",
                entidade, entidade);
        jdbc.update("insert into tribformapagamento (formapagamento, descricao, tipoformapagamento) select 899999999, 'Parcelado', 'PARCELADO' "
                + "where not exists (select 1 from tribformapagamento where formapagamento = 899999999)");
        Long exercicioAtual = (long) LocalDate.now().getYear();
        jdbc.update("insert into tribparametroentidadeexercicio (id, entidade, exercicio, modulo, parametro, valor) "
                + "select 899999999 + ?, ?, ?, 'TRIBUTARIO', 'FORMA_PAGAMENTO_PADRAO', '899999999' where not exists (select 1 from "
                + "tribparametroentidadeexercicio where entidade = ? and exercicio = ? and modulo = 'TRIBUTARIO' and parametro = 'FORMA_PAGAMENTO_PADRAO')",
                exercicioAtual, entidade, exercicioAtual, entidade, exercicioAtual);
        formaCorrecao = id();
        jdbc.update("insert into formacorrecao (formacorrecao, descricao, meses, tipocorrecao, convertemoeda, agregaaovalordoprincipal) "
                + "values (?, 'Sem índice', 0, 'DATA_VENCIMENTO', 'N', 'N')", formaCorrecao);
        divida = id();
        jdbc.update("insert into tribguiarecolhimento (idkey, entidade, exercicio, guiarecolhimento, descricao, permitelancarvalorzero, "
                + "constituinopagamento, numerominimoparcela, valorminimodebito, valorminimoparcela) values (?, ?, ?, ?, 'Dívida de teste', 'N', 'S', 1, 0, 0)",
                divida, entidade, exercicio, divida);
        Long sequencia = id();
        jdbc.update("insert into tribentidadecorrecao (entidade, exercicio, sequencia, descricao, principal, multaespecial, sobrepormulta, "
                + "juromora, mesjuros, basejuros, basemulta, basecorrecaomonetaria, multadias) values (?, ?, ?, 'Juros da dívida de teste', "
                + "'N', 'N', 'N', 1, 'MES_CHEIO', 'VALOR_ORIGINAL', 'VALOR_ORIGINAL', 'VALOR_ORIGINAL', 'DIAS_CORRIDOS')", entidade, exercicio, sequencia);
        jdbc.update("insert into tribentidadecorrecaoindice (entidade, exercicio, sequencia, indice, emaberto, dividaativa, emjuizo) "
                + "values (?, ?, ?, 'JUROS', 'S', 'S', 'S'), (?, ?, ?, 'MULTA', 'N', 'N', 'N'), (?, ?, ?, 'CORRECAO', 'N', 'N', 'N')",
                entidade, exercicio, sequencia, entidade, exercicio, sequencia, entidade, exercicio, sequencia);
        jdbc.update("insert into tribentidadecorrecaoguia (entidade, exercicio, sequencia, guiarecolhimento) values (?, ?, ?, ?)",
                entidade, exercicio, sequencia, divida);
    }

    /**
     * The juros of a value as of today: 1% for each month, a started month counting whole.
     */
    BigDecimal juros(BigDecimal valor) {
        LocalDate vencimento = LocalDate.of(exercicio.intValue(), 3, 10);
        LocalDate hoje = LocalDate.now();
        long meses = ChronoUnit.MONTHS.between(vencimento, hoje);
        if (vencimento.plusMonths(meses).isBefore(hoje)) {
            meses++;
        }
        return valor.multiply(BigDecimal.valueOf(meses)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_EVEN);
    }

    Long id() {
        return jdbc.queryForObject("select nextval('s_teste_cda')", Long.class);
    }

    /**
     * A person with a valid CPF (its number built from the id) or, when invalid, a CPF whose
     * check digits are wrong.
     */
    Long pessoa(String nome, boolean cpfValido) {
        Long pessoa = id();
        jdbc.update("insert into pessoa (pessoa, cnpj_cpf, nome, tipopessoa, inativo) values (?, ?, ?, 'F', 'N')",
                pessoa, cpf(pessoa, cpfValido), nome);
        return pessoa;
    }

    void corrigeCpf(Long pessoa) {
        jdbc.update("update pessoa set cnpj_cpf = ? where pessoa = ?", cpf(pessoa, true), pessoa);
    }

    /**
     * A cadastro (type 2) of the person; its code is its id. With owners, the first is the main
     * one.
     */
    Long cadastro(Long pessoa, Long... proprietarios) {
        Long cadastro = id();
        jdbc.update("insert into tribcadastrogeral (idkey, tipocadastro, cadastrogeral, pessoa, exclusaologica) values (?, 2, ?, ?, 'N')",
                cadastro, cadastro, pessoa);
        for (int i = 0; i < proprietarios.length; i++) {
            jdbc.update("insert into tribproprietario (idkey, tribcadastrogeral_idkey, pessoa, principal, coresponsavelprincipal) "
                    + "values (?, ?, ?, ?, 'N')", id(), cadastro, proprietarios[i], i == 0 ? "S" : "N");
        }
        return cadastro;
    }

    /**
     * A debt of the cadastro in dívida ativa: one open parcela, overdue, of one tributo of the given
     * value. Returns its parcela tributo id.
     */
    Long debitoDividaAtiva(Long cadastro, BigDecimal valor) {
        Long subDivida = id();
        Long idParcelaTributo = id();
        LocalDate vencimento = LocalDate.of(exercicio.intValue(), 3, 10);
        Long aberta = jdbc.queryForObject("select min(situacaoparcela) from tribsituacaoparcela where tiposituacaoparcela = 'ABERTO'", Long.class);
        jdbc.update("insert into tribdebito (iddebito, entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida, formacorrecao, "
                + "constituido, parcelado, reparcelado, datalancamento, dataprimeiraparcela, usuario, numeroparcela) "
                + "values (?, ?, ?, 2, ?, ?, ?, ?, 'S', 'N', 'N', ?, ?, '1234', 1)",
                id(), entidade, exercicio, cadastro, divida, subDivida, formaCorrecao, vencimento.minusDays(30), vencimento);
        jdbc.update("insert into tribdebitoreceita (entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida, receita, "
                + "valorreceita, valorrenuncia) values (?, ?, 2, ?, ?, ?, '1001', ?, 0)", entidade, exercicio, cadastro, divida, subDivida, valor);
        jdbc.update("insert into tribdebitoparcela (entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida, parcela, "
                + "datavencimento, datalancamento, situacaodebito, situacaolegal, exerciciolivro, livro, numerofolha, numeroinscricao) "
                + "values (?, ?, 2, ?, ?, ?, 1, ?, ?, ?, 1, ?, 7, 12, ?)",
                entidade, exercicio, cadastro, divida, subDivida, vencimento, vencimento.minusDays(30), aberta, exercicio, subDivida);
        jdbc.update("insert into tribdebitoparcelareceita (iddebitoparcelareceita, entidade, exercicio, tipocadastro, cadastrogeral, "
                + "guiarecolhimento, subdivida, parcela, receita, valor, valororiginal) values (?, ?, ?, 2, ?, ?, ?, 1, '1001', ?, ?)",
                idParcelaTributo, entidade, exercicio, cadastro, divida, subDivida, valor, valor);
        return idParcelaTributo;
    }

    /**
     * The generation criteria restricted to the given cadastros (a range of their codes).
     */
    String geracao(Long cadastroInicial, Long cadastroFinal, String extra) {
        return String.format("{\"tipoCadastro\":2,\"cadastroGeralInicial\":%d,\"cadastroGeralFinal\":%d,\"dividas\":[%d]%s}",
                cadastroInicial, cadastroFinal, divida, extra.isEmpty() ? "" : "," + extra);
    }

    private static String cpf(Long pessoa, boolean valido) {
        String base = String.format("%09d", pessoa % 1_000_000_000L);
        int d1 = digito(base, 10);
        int d2 = digito(base + d1, 11);
        return base + d1 + (valido ? d2 : (d2 + 1) % 10);
    }

    private static int digito(String numero, int peso) {
        int soma = 0;
        for (char c : numero.toCharArray()) {
            soma += (c - '0') * peso--;
        }
        int resto = soma % 11;
        return resto < 2 ? 0 : 11 - resto;
    }
}
