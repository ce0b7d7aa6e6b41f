/*
 * Builds committed rows in the tax schema for the batch job tests through a JdbcTemplate, and
 * signs a user in and out of the Spring Security context. The constructor lays down a shared base:
 * entidade, exercício, forma de correção, pessoa, cadastro, dívida with its default receita, bank
 * account, convênio, boleto model and the dívida's forma de pagamento. The other methods add rows
 * on top, each with fresh ids from id(). Rows are never rolled back, and the only cleanup here is
 * removeCorrecoes, which deletes the correção rows this instance tracked. entrar and sair are
 * static and act on the security context of the current thread.
 */
package br.com.ralronex.tributos.batch.tributario;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Map;
import java.util.UUID;

import org.keycloak.KeycloakPrincipal;
import org.keycloak.adapters.RefreshableKeycloakSecurityContext;
import org.keycloak.adapters.springsecurity.account.SimpleKeycloakAccount;
import org.keycloak.adapters.springsecurity.token.KeycloakAuthenticationToken;
import org.keycloak.representations.AccessToken;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Committed data for the tax batch job tests: every id comes from the sequence s_teste_jobs_tributarios
 * (from 920000000 up), so runs and test classes never share rows. The main entidade is reused when it
 * exists; the default forma de pagamento parameter of the exercício is created when missing.
 */
final class JobsTributarioDados {

    final JdbcTemplate jdbc;

    /**
     * The key of the entidade flagged principal, whether it already existed or was inserted by the
     * constructor with key 1.
     */
    final Long entidade;

    /**
     * The current year, read once at construction; every row keyed by exercício uses it.
     */
    final Long exercicio = (long) LocalDate.now().getYear();

    final Long formaCorrecao;

    final Long pessoa;

    final Long cadastroGeral;

    final Long divida;

    /**
     * A fixed id shared by every instance and run; the matching tribformapagamento row is inserted
     * only when it is missing.
     */
    final Long formaPagamento = 899999999L;

    /**
     * Links the dívida to the fixed forma de pagamento and to the boleto model; calculo() attaches
     * calculations to it.
     */
    final Long dividaFormaPagamento;

    final Long contaBancaria;

    final Long convenio;

    JobsTributarioDados(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
        // Runs on every construction; "if not exists" turns repeats into no-ops, so the sequence
        // keeps counting across runs.
        jdbc.execute("create sequence if not exists s_teste_jobs_tributarios start 920000000");
        // Inserts only when no principal entidade exists, so the next query reads either the
        // existing row or this one.
        jdbc.update("insert into entidade (entidade, cnpj, principal, unidadefederacao) select 1, '11111111000191', 'S', 'PR' "
                + "where not exists (select 1 from entidade where principal = 'S')");
        entidade = jdbc.queryForObject("select entidade from entidade where principal = 'S'", Long.class);
        jdbc.update("insert into tribformapagamento (formapagamento, descricao, tipoformapagamento) select 899999999, 'Parcelado', 'PARCELADO' "
                + "where not exists (select 1 from tribformapagamento where formapagamento = 899999999)");
        // The id is 899999999 plus the exercício, one per year. The row is inserted only when the
        // entidade and exercício lack the parameter, so an existing value is kept as it is.
        jdbc.update("insert into tribparametroentidadeexercicio (id, entidade, exercicio, modulo, parametro, valor) "
                + "select 899999999 + ?, ?, ?, 'TRIBUTARIO', 'FORMA_PAGAMENTO_PADRAO', '899999999' where not exists (select 1 from "
                + "tribparametroentidadeexercicio where entidade = ? and exercicio = ? and modulo = 'TRIBUTARIO' and parametro = 'FORMA_PAGAMENTO_PADRAO')",
                exercicio, entidade, exercicio, entidade, exercicio);
        formaCorrecao = id();
        jdbc.update("insert into formacorrecao (formacorrecao, descricao, meses, tipocorrecao, convertemoeda, agregaaovalordoprincipal) "
                + "values (?, 'Sem índice', 0, 'DATA_VENCIMENTO', 'N', 'N')", formaCorrecao);
        pessoa = id();
        // The CPF/CNPJ is the id zero-padded to 14 digits, so it is unique; for example 920000005
        // becomes "00000920000005".
        jdbc.update("insert into pessoa (pessoa, cnpj_cpf, nome, tipopessoa, inativo) values (?, ?, 'Contribuinte de teste', 'J', 'N')",
                pessoa, String.format("%014d", pessoa));
        cadastroGeral = id();
        // A cadastro of tipocadastro 2 whose number equals its key.
        jdbc.update("insert into tribcadastrogeral (idkey, tipocadastro, cadastrogeral, pessoa, exclusaologica) values (?, 2, ?, ?, 'N')",
                cadastroGeral, cadastroGeral, pessoa);
        divida = id();
        jdbc.update("insert into tribguiarecolhimento (idkey, entidade, exercicio, guiarecolhimento, descricao, permitelancarvalorzero, "
                + "constituinopagamento, numerominimoparcela, valorminimodebito, valorminimoparcela) values (?, ?, ?, ?, 'Dívida de teste', 'N', 'S', 1, 0, 0)",
                divida, entidade, exercicio, divida);
        // Receita '1001' is the dívida's default; configuracaoGeracaoDebito and debitoConstituido
        // use the same code.
        jdbc.update("insert into tribguiarecolhimentoreceita (entidade, exercicio, guiarecolhimento, receita, receitapadrao) "
                + "values (?, ?, ?, '1001', 'S')", entidade, exercicio, divida);
        jdbc.update("insert into tribbanco (banco, descricao) select 756, 'Banco cooperativo' where not exists (select 1 from tribbanco where banco = 756)");
        // User '1234' matches the AISE code the tests pass to entrar and the usuario written on
        // debits and lots.
        jdbc.update("insert into usuario (usuario, permissaototaldivida) select '1234', 'S' where not exists (select 1 from usuario where usuario = '1234')");
        contaBancaria = id();
        jdbc.update("insert into tribcontabancaria (id, entidade, contabancaria, descricao, conta) values (?, ?, ?, 'Conta de teste', '1')",
                contaBancaria, entidade, contaBancaria);
        convenio = id();
        // The convênio starts on bank 756 with barcode type DAM_SEGMENTO_9; convenioSicredi later
        // switches the bank and the type.
        jdbc.update("insert into tribconvenio (id, entidade, convenio, descricao, numeroconvenio, banco, contabancaria, tipocodigobarras, "
                + "utilizapix, registraboletoonline, webhookpixativo, maximadiferencavalor, codigocedente, chavepix) "
                + "values (?, ?, ?, ?, '1234567', 756, ?, 'DAM_SEGMENTO_9', 'N', 'N', 'N', 1.00, '0950', 'chave')",
                convenio, entidade, convenio, "Convênio " + convenio, contaBancaria);
        Long codigoBarras = id();
        jdbc.update("insert into tribcodigobarras (id, segmento, moeda) values (?, '1', '6')", codigoBarras);
        Long modeloBoleto = id();
        // The boleto model joins the convênio to its barcode row, and tribguiaformapagamento below
        // points at this model.
        jdbc.update("insert into tribmodelobloqueto (id, convenio, codigobarras) values (?, ?, ?)", modeloBoleto, convenio, codigoBarras);
        dividaFormaPagamento = id();
        jdbc.update("insert into tribguiaformapagamento (idkey, entidade, exercicio, guiarecolhimento, formapagamento, modeloboleto, validade) "
                + "values (?, ?, ?, ?, ?, ?, 0)", dividaFormaPagamento, entidade, exercicio, divida, formaPagamento, modeloBoleto);
    }

    /**
     * The data's convênio registers its boletos at the Sicredi bank (agência, posto 02, cedente 12345);
     * returns the agência number.
     */
    String convenioSicredi() {
        // The agência number is the last four digits of a fresh id, zero-padded; for example
        // 920000123 % 10000 = 123 gives "0123".
        Long agencia = id();
        String numeroAgencia = String.format("%04d", agencia % 10000);
        jdbc.update("insert into tribbanco (banco, descricao) select 748, 'Banco 748' where not exists (select 1 from tribbanco where banco = 748)");
        jdbc.update("insert into tribagencia (id, agencia) values (?, ?)", agencia, numeroAgencia);
        jdbc.update("update tribcontabancaria set agencia = ? where id = ?", agencia, contaBancaria);
        jdbc.update("update tribconvenio set banco = 748, tipocodigobarras = 'BOLETO_BANCARIO_SICRED_CNAB240_COM_REGISTRO', "
                + "registraboletoonline = 'S', utilizapix = 'S', codigoposto = '02', codigocedente = '12345' where id = ?", convenio);
        Long especie = id();
        // Both this insert and the next are skipped when bank 748 already has a CNAB 240
        // parameter, so on reruns the existing parameter keeps its own espécie.
        jdbc.update("insert into tribcnab240especietitulo (idespecietitulo, descricao, especietitulo, id) select ?, 'Duplicata mercantil', 1, 'A' "
                + "where not exists (select 1 from tribparametrocnab240 where banco = 748)", especie);
        jdbc.update("insert into tribparametrocnab240 (id, banco, entidade, idespecietitulo) select ?, 748, ?, ? "
                + "where not exists (select 1 from tribparametrocnab240 where banco = 748)", id(), entidade, especie);
        return numeroAgencia;
    }

    /**
     * A calculation of the exercício over the dívida, in the given situação, whose carnês are issued
     * in the parcelled forma de pagamento.
     */
    Long calculo(String situacao) {
        // The calculation is of the current exercício, launched today, with type GERAL.
        Long id = id();
        jdbc.update("insert into tribcalculo (id, exercicio, datalancamento, descricao, tipo, situacao) values (?, ?, ?, 'Cálculo de teste', 'GERAL', ?)",
                id, exercicio, LocalDate.now(), situacao);
        jdbc.update("insert into tribcalculodivida (idcalculo, iddivida) values (?, ?)", id, divida);
        // Gives the calculation the dívida's forma de pagamento, so its carnês use the fixed
        // parcelled forma.
        jdbc.update("insert into tribcalculoformapagamento (id, idcalculo, iddividaformapagamento) values (?, ?, ?)", id(), id, dividaFormaPagamento);
        return id;
    }

    /**
     * A consistent cadastro of the calculation (the data's cadastro), with its debit when given.
     */
    Long calculoCadastro(Long calculo, Long debito) {
        Long id = id();
        // The cadastro is always written consistent ('S'); tests flip it by update. A null debito
        // leaves iddebito empty.
        jdbc.update("insert into tribcalculocadastro (id, idcalculo, idcadastrogeral, iddivida, consistente, iddebito) values (?, ?, ?, ?, 'S', ?)",
                id, calculo, cadastroGeral, divida, debito);
        return id;
    }

    /**
     * What a calculation needs to launch debits of the dívida: its correção (the data's forma de
     * correção; removed by {@link #removeCorrecoes()}, as the acréscimos of other debts read every
     * correção of the entidade and want its índices), a grupo de vencimento of two parcelas due a month apart from the given date, and a
     * formula of tributo 1001; returns the formula (CalculoTributo) id.
     */
    Long configuracaoGeracaoDebito(LocalDate primeiroVencimento) {
        // A fresh sequencia keys the correção, its índices and its guia link, and is recorded in
        // correcoes for removeCorrecoes.
        Long sequencia = id();
        jdbc.update("insert into tribentidadecorrecao (entidade, exercicio, sequencia, descricao, formacorrecao, principal, multaespecial, "
                + "basemulta, multadias, basecorrecaomonetaria, basejuros) values (?, ?, ?, 'Correção de teste', ?, 'N', 'N', 'VALOR_ORIGINAL', "
                + "'DIAS_CORRIDOS', 'VALOR_ORIGINAL', 'VALOR_ORIGINAL')", entidade, exercicio, sequencia, formaCorrecao);
        jdbc.update("insert into tribentidadecorrecaoindice (entidade, exercicio, sequencia, indice, emaberto, dividaativa, emjuizo) "
                + "values (?, ?, ?, 'JUROS', 'N', 'N', 'N'), (?, ?, ?, 'MULTA', 'N', 'N', 'N'), (?, ?, ?, 'CORRECAO', 'N', 'N', 'N')",
                entidade, exercicio, sequencia, entidade, exercicio, sequencia, entidade, exercicio, sequencia);
        correcoes.add(sequencia);
        jdbc.update("insert into tribentidadecorrecaoguia (entidade, exercicio, sequencia, guiarecolhimento) values (?, ?, ?, ?)",
                entidade, exercicio, sequencia, divida);
        // Grupo de vencimento 1 of the dívida, with two parcelas and the first due date as its
        // base date.
        jdbc.update("insert into tribguiagrupovencimento (entidade, exercicio, guiarecolhimento, grupovencimento, database, numeroparcelas) "
                + "values (?, ?, ?, 1, ?, 2)", entidade, exercicio, divida, primeiroVencimento);
        for (int parcela = 1; parcela <= 2; parcela++) {
            // Parcela p is due on the first date plus p − 1 months, so parcela 1 falls on the date
            // and parcela 2 one month later; LocalDate.plusMonths clamps the day at month end.
            jdbc.update("insert into tribguiagrupovencimentoparcela (idkey, entidade, exercicio, guiarecolhimento, grupovencimento, parcela, "
                    + "datapagamento) values (?, ?, ?, ?, 1, ?, ?)", id(), entidade, exercicio, divida, parcela, primeiroVencimento.plusMonths(parcela - 1));
        }
        Long tributo = id();
        jdbc.update("insert into tribreceita (idkey, entidade, exercicio, receita) values (?, ?, ?, '1001')", tributo, entidade, exercicio);
        Long calculoTributo = id();
        // This formula row has no script, unlike the tributos the tests add with scripts.
        jdbc.update("insert into tribcalculotributo (id, tributo) values (?, ?)", calculoTributo, tributo);
        return calculoTributo;
    }

    /**
     * The value calculated for the formula in a cadastro of a calculation, with venal values.
     */
    void resultado(Long calculoCadastro, Long calculoTributo, BigDecimal valor, BigDecimal predial, BigDecimal territorial) {
        // The value serves both as the result and as the base de cálculo, with deductions of 0.
        jdbc.update("insert into tribcalculoresultado (id, idcalculocadastro, idcalculotributo, valor, valorbasecalculo, valordeducoes, "
                + "valorvenalpredial, valorvenalterritorial) values (?, ?, ?, ?, ?, 0, ?, ?)", id(), calculoCadastro, calculoTributo, valor, valor,
                predial, territorial);
    }

    /**
     * A print lot of the calculation holding the given cadastros; returns the ids of its items.
     */
    java.util.List<Long> loteImpressao(Long calculo, Long... calculoCadastros) {
        Long geracao = id();
        // One lot generation of 100 per lot holds a single print lot whose item count equals the
        // number of cadastros given; no arguments gives an empty lot and an empty list.
        jdbc.update("insert into tribcalculogeracaolote (id, idcalculo, quantidadeporlote) values (?, ?, 100)", geracao, calculo);
        Long lote = id();
        jdbc.update("insert into tribcalculoloteimpressao (id, idcalculogeracaolote, descricao, ordem, quantidadeitens) values (?, ?, 'Lote 1', 1, ?)",
                lote, geracao, calculoCadastros.length);
        java.util.List<Long> itens = new java.util.ArrayList<>();
        for (int i = 0; i < calculoCadastros.length; i++) {
            Long item = id();
            // Item order is 1-based and follows the order of the arguments.
            jdbc.update("insert into tribcalculoloteimpressaoitem (id, idcalculoloteimpressao, idcalculocadastro, ordem) values (?, ?, ?, ?)",
                    item, lote, calculoCadastros[i], i + 1);
            itens.add(item);
        }
        return itens;
    }

    /**
     * Per instance, and each test makes a new instance, so only that test's correção sequences are
     * removed.
     */
    private final java.util.List<Long> correcoes = new java.util.ArrayList<>();

    void removeCorrecoes() {
        // For each sequencia, deletes the índices and the guia link before the correção row
        // itself. The list is not cleared, so a second call repeats deletes that match nothing.
        correcoes.forEach(sequencia -> {
            jdbc.update("delete from tribentidadecorrecaoindice where entidade = ? and exercicio = ? and sequencia = ?", entidade, exercicio, sequencia);
            jdbc.update("delete from tribentidadecorrecaoguia where entidade = ? and exercicio = ? and sequencia = ?", entidade, exercicio, sequencia);
            jdbc.update("delete from tribentidadecorrecao where entidade = ? and exercicio = ? and sequencia = ?", entidade, exercicio, sequencia);
        });
    }

    Long id() {
        // Uses PostgreSQL nextval; values are not given back on rollback, so ids never repeat,
        // even after failed runs.
        return jdbc.queryForObject("select nextval('s_teste_jobs_tributarios')", Long.class);
    }

    /**
     * A constituted debit of the cadastro with one open parcela per value given, of tributo 1001,
     * due a month apart from the first due date; returns its id.
     */
    Long debitoConstituido(LocalDate primeiroVencimento, BigDecimal... valores) {
        Long id = id();
        // The situação used for every parcela is the lowest code among those of type ABERTO.
        Long aberta = jdbc.queryForObject("select min(situacaoparcela) from tribsituacaoparcela where tiposituacaoparcela = 'ABERTO'", Long.class);
        // The subdivida equals the debit id, which gives each debit its own subdivida; tests find
        // its parcelas by subdivida = id. The launch date is 30 days before the first due date,
        // and numeroparcela is the number of values.
        jdbc.update("insert into tribdebito (iddebito, entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida, formacorrecao, "
                + "constituido, parcelado, reparcelado, datalancamento, usuario, numeroparcela) values (?, ?, ?, 2, ?, ?, ?, ?, 'S', 'N', 'N', ?, '1234', ?)",
                id, entidade, exercicio, cadastroGeral, divida, id, formaCorrecao, primeiroVencimento.minusDays(30), valores.length);
        for (int i = 0; i < valores.length; i++) {
            // Parcela i + 1 is due i months after the first date; three values starting on date D
            // give D, D + 1 month and D + 2 months.
            LocalDate vencimento = primeiroVencimento.plusMonths(i);
            jdbc.update("insert into tribdebitoparcela (entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida, parcela, "
                    + "datavencimento, datalancamento, situacaodebito, situacaolegal) values (?, ?, 2, ?, ?, ?, ?, ?, ?, ?, 0)",
                    entidade, exercicio, cadastroGeral, divida, id, i + 1, vencimento, primeiroVencimento.minusDays(30), aberta);
            // One receita row per parcela, with value and original value both set to that
            // parcela's amount.
            jdbc.update("insert into tribdebitoparcelareceita (iddebitoparcelareceita, entidade, exercicio, tipocadastro, cadastrogeral, "
                    + "guiarecolhimento, subdivida, parcela, receita, valor, valororiginal) values (?, ?, ?, 2, ?, ?, ?, ?, '1001', ?, ?)",
                    id(), entidade, exercicio, cadastroGeral, divida, id, i + 1, valores[i], valores[i]);
        }
        return id;
    }

    Map<String, Object> linha(String sql, Object... parametros) {
        // Spring's queryForMap throws unless the query returns exactly one row.
        return jdbc.queryForMap(sql, parametros);
    }

    /**
     * Signs in, as the token of a request would, a user with the given AISE code.
     */
    static void entrar(String usuarioAise) {
        // Builds a Keycloak access token with a random subject and the usuario_aise claim set to
        // the given code.
        AccessToken token = new AccessToken();
        token.subject(UUID.randomUUID().toString());
        token.setPreferredUsername("joao");
        token.setOtherClaims("usuario_aise", usuarioAise);
        RefreshableKeycloakSecurityContext contexto = new RefreshableKeycloakSecurityContext(null, null, "token", token, null, null, null);
        KeycloakPrincipal<RefreshableKeycloakSecurityContext> principal = new KeycloakPrincipal<>("joao", contexto);
        // The authentication has no authorities and is marked non-interactive; it is stored only
        // in the current thread's security context.
        SecurityContextHolder.getContext().setAuthentication(new KeycloakAuthenticationToken(
                new SimpleKeycloakAccount(principal, java.util.Set.of(), contexto), false));
    }

    static void sair() {
        // Clears the thread's context so the next test starts unauthenticated.
        SecurityContextHolder.clearContext();
    }
}
