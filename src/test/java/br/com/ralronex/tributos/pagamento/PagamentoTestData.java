/*
 * Builds, through plain JDBC, the rows the payment tests need. Reference rows are inserted only
 * when missing. Then come a new pessoa, cadastro, bank account, convênio, boleto model, correction
 * form, dívida with its receita and forma de pagamento link, and a deduction motive, all keyed by
 * values from one sequence. debitoComBoleto adds one open single-parcel debt with a boleto for its
 * whole value, and situacaoParcela reads back the state of that parcel. retornoCnab240 and linha
 * build fixed-width text files and never touch the database.
 */
package br.com.ralronex.tributos.pagamento;

import java.math.BigDecimal;
import java.time.LocalDate;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Committed data for the payment tests: every id and code comes from the sequence s_teste_pagamentos
 * (from 900000000 up), so runs and test classes never share rows. The main entidade and the default
 * forma de pagamento of the current exercício are reused when they exist.
 */
final class PagamentoTestData {

    private final JdbcTemplate jdbc;

    /**
     * Key of the entidade marked principal, either one that already existed or the one inserted in
     * the constructor.
     */
    final Long entidade;

    /**
     * The current year; every row made here and every query on them use it as the exercício.
     */
    final Long exercicio = (long) LocalDate.now().getYear();

    final Long formaPagamento;

    final Long pessoa;

    final Long cadastroGeral;

    final Long contaBancaria;

    final Long convenio;

    final Long modeloBoleto;

    final Long divida;

    final Long formaCorrecao;

    final Long motivoDeducao;

    final String cnpj;

    /**
     * The fields are package-visible so that tests can pass them straight into requests, DTOs and
     * SQL.
     */
    PagamentoTestData(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
        // "if not exists" lets every instance share one sequence. PostgreSQL never hands a nextval
        // value out twice, even after the test transaction rolls back, so ids stay distinct across
        // tests and runs.
        jdbc.execute("create sequence if not exists s_teste_pagamentos start 900000000");
        // Insert-select-where-not-exists adds an entidade only when none is principal, and the
        // query below then reads the principal one; it would throw if more than one row were
        // marked principal.
        jdbc.update("insert into entidade (entidade, cnpj, principal, unidadefederacao) select 1, '11111111000191', 'S', 'PR' "
                + "where not exists (select 1 from entidade where principal = 'S')");
        entidade = jdbc.queryForObject("select entidade from entidade where principal = 'S'", Long.class);
        // Bank 756 is referenced by the convênio inserted below.
        jdbc.update("insert into tribbanco (banco, descricao) select 756, 'Banco cooperativo' where not exists (select 1 from tribbanco where banco = 756)");
        // Tipo de dedução 1 is referenced by the motivo inserted below and by the tests' requests.
        jdbc.update("insert into tribtipodeducao (tipodeducao) select 1 where not exists (select 1 from tribtipodeducao where tipodeducao = 1)");
        // User '1234' is written as usuario on every debt, and it is also the user the tests sign
        // in as.
        jdbc.update("insert into usuario (usuario, permissaototaldivida) select '1234', 'S' where not exists (select 1 from usuario where usuario = '1234')");
        // Runs after entidade is set because the parameter it reads is keyed by entidade and
        // exercício.
        formaPagamento = formaPagamentoPadrao();

        pessoa = id();
        // The pessoa id, zero-padded to 14 digits: 900000000 becomes "00000900000000".
        cnpj = String.format("%014d", pessoa);
        jdbc.update("insert into pessoa (pessoa, cnpj_cpf, nome, tipopessoa, inativo) values (?, ?, 'Contribuinte de teste', 'J', 'N')", pessoa, cnpj);
        cadastroGeral = id();
        // The same value goes into idkey and cadastrogeral, so cadastroGeral serves as both the
        // row key and the cadastro number.
        jdbc.update("insert into tribcadastrogeral (idkey, tipocadastro, cadastrogeral, pessoa, exclusaologica) values (?, 2, ?, ?, 'N')",
                cadastroGeral, cadastroGeral, pessoa);
        contaBancaria = id();
        jdbc.update("insert into tribcontabancaria (id, entidade, contabancaria, descricao, conta) values (?, ?, ?, 'Conta de teste', '1')",
                contaBancaria, entidade, contaBancaria);
        convenio = id();
        // The description is built from the convênio id, so each instance's convênio has its own;
        // it points to bank 756 and the new account.
        jdbc.update("insert into tribconvenio (id, entidade, convenio, descricao, numeroconvenio, banco, contabancaria, tipocodigobarras, "
                + "utilizapix, registraboletoonline, webhookpixativo, maximadiferencavalor, codigocedente, chavepix) "
                + "values (?, ?, ?, ?, '1234567', 756, ?, 'DAM_SEGMENTO_9', 'N', 'N', 'N', 1.00, '0950', 'chave')",
                convenio, entidade, convenio, "Convênio " + convenio, contaBancaria);
        // Kept local because only the boleto model refers to it.
        Long codigoBarras = id();
        jdbc.update("insert into tribcodigobarras (id, segmento, moeda) values (?, '1', '6')", codigoBarras);
        modeloBoleto = id();
        jdbc.update("insert into tribmodelobloqueto (id, convenio, codigobarras) values (?, ?, ?)", modeloBoleto, convenio, codigoBarras);
        formaCorrecao = id();
        jdbc.update("insert into formacorrecao (formacorrecao, descricao, meses, tipocorrecao, convertemoeda, agregaaovalordoprincipal) "
                + "values (?, 'Sem índice', 0, 'DATA_VENCIMENTO', 'N', 'N')", formaCorrecao);
        divida = id();
        // One value serves as both idkey and guiarecolhimento; the debts refer to it as
        // guiarecolhimento, and tests filter on it as dados.divida.
        jdbc.update("insert into tribguiarecolhimento (idkey, entidade, exercicio, guiarecolhimento, descricao, permitelancarvalorzero, "
                + "constituinopagamento, numerominimoparcela, valorminimodebito, valorminimoparcela) values (?, ?, ?, ?, 'Dívida de teste', 'N', 'S', 1, 0, 0)",
                divida, entidade, exercicio, divida);
        // Receita '1001' is marked as the default of the dívida, and the same code is written on
        // every debt row below.
        jdbc.update("insert into tribguiarecolhimentoreceita (entidade, exercicio, guiarecolhimento, receita, receitapadrao) "
                + "values (?, ?, ?, '1001', 'S')", entidade, exercicio, divida);
        // Links the dívida to the default forma de pagamento and to the boleto model; its own key
        // is another sequence value.
        jdbc.update("insert into tribguiaformapagamento (idkey, entidade, exercicio, guiarecolhimento, formapagamento, modeloboleto, validade) "
                + "values (?, ?, ?, ?, ?, ?, 0)", id(), entidade, exercicio, divida, formaPagamento, modeloBoleto);
        motivoDeducao = id();
        jdbc.update("insert into tribmotivodesconto (motivodesconto, descricao, entidade, exercicio, tipodeducao) values (?, 'Motivo de teste', ?, ?, 1)",
                motivoDeducao, entidade, exercicio);
    }

    /**
     * Every call uses up one sequence value. Callers use it for rows of any table, so no two rows
     * made through it share a key.
     */
    Long id() {
        return jdbc.queryForObject("select nextval('s_teste_pagamentos')", Long.class);
    }

    /**
     * A debit of one parcela of one tributo, open, and a boleto of it for its whole value.
     */
    Debito debitoComBoleto(BigDecimal valor, LocalDate vencimento) {
        // The debt id doubles as subDivida. The boleto id doubles as the bloqueto number, as
        // nossoNumero and as the suffix of txid.
        Debito debito = new Debito();
        debito.id = id();
        debito.subDivida = debito.id;
        debito.idParcelaTributo = id();
        debito.boleto = id();
        debito.nossoNumero = String.valueOf(debito.boleto);
        debito.txid = "TX" + debito.boleto;
        debito.vencimento = vencimento;
        // The parcel is opened with the lowest situation id whose type is ABERTO.
        Long aberta = jdbc.queryForObject("select min(situacaoparcela) from tribsituacaoparcela where tiposituacaoparcela = 'ABERTO'", Long.class);
        // A single debt on parcel 1, entered 30 days before it falls due and not constituted or
        // parcelled.
        jdbc.update("insert into tribdebito (iddebito, entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida, formacorrecao, "
                + "constituido, parcelado, reparcelado, datalancamento, usuario, numeroparcela) values (?, ?, ?, 2, ?, ?, ?, ?, 'N', 'N', 'N', ?, '1234', 1)",
                debito.id, entidade, exercicio, cadastroGeral, divida, debito.subDivida, formaCorrecao, vencimento.minusDays(30));
        // The whole amount goes to receita '1001' with zero renúncia; the cancellation tests later
        // read valorrenuncia from this row.
        jdbc.update("insert into tribdebitoreceita (entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida, receita, "
                + "valorreceita, valorrenuncia) values (?, ?, 2, ?, ?, ?, '1001', ?, 0)", entidade, exercicio, cadastroGeral, divida, debito.subDivida, valor);
        // Parcel 1 with situação legal 0; situacaoParcela and the dívida ativa book test look the
        // parcel up by this key.
        jdbc.update("insert into tribdebitoparcela (entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida, parcela, "
                + "datavencimento, datalancamento, situacaodebito, situacaolegal) values (?, ?, 2, ?, ?, ?, 1, ?, ?, ?, 0)",
                entidade, exercicio, cadastroGeral, divida, debito.subDivida, vencimento, vencimento.minusDays(30), aberta);
        // idParcelaTributo keys the parcel's receita line; both the current value and the original
        // value start at the full amount.
        jdbc.update("insert into tribdebitoparcelareceita (iddebitoparcelareceita, entidade, exercicio, tipocadastro, cadastrogeral, "
                + "guiarecolhimento, subdivida, parcela, receita, valor, valororiginal) values (?, ?, ?, 2, ?, ?, ?, 1, '1001', ?, ?)",
                debito.idParcelaTributo, entidade, exercicio, cadastroGeral, divida, debito.subDivida, valor, valor);
        // Boleto of type PARCELADO, unpaid, with principal and total both equal to the amount, no
        // interest, fine, correction or discount, and the due date also used as the last payment
        // date.
        jdbc.update("insert into tribbloqueto (id, entidade, exerciciobloqueto, bloqueto, tipobloqueto, dataemissao, datavencimento, "
                + "datalimitepagamento, pago, pessoa, cadastrogeral, formapagamento, modelobloqueto, nossonumero, txidpix, valorprincipal, valorjuros, "
                + "valormulta, valorcorrecao, valordesconto, valorbloqueto, utilizavalorbloqueto, direitodescontocotaunica, registroonline, origememissao) "
                + "values (?, ?, ?, ?, 'PARCELADO', ?, ?, ?, 'N', ?, ?, ?, ?, ?, ?, ?, 0, 0, 0, 0, ?, 'N', 'N', 'N', 'AISE')",
                debito.boleto, entidade, exercicio, debito.boleto, LocalDate.now(), vencimento, vencimento, pessoa, cadastroGeral, formaPagamento,
                modeloBoleto, debito.nossoNumero, debito.txid, valor, valor);
        // Links the boleto to the parcel receita with the full amount as principal; this is the
        // link through which a paid boleto reaches the parcel.
        jdbc.update("insert into tribbloquetodebito (entidade, exercicio, bloqueto, iddebitoparcelareceita, valorprincipal, valorjuros, valormulta, "
                + "valorcorrecao, valordesconto) values (?, ?, ?, ?, ?, 0, 0, 0, 0)", entidade, exercicio, debito.boleto, debito.idParcelaTributo, valor);
        return debito;
    }

    /**
     * Returns the situation's type name (ABERTO, PAGO, CANCELADO) instead of its id, for parcel 1
     * of the given debt on this fixture's cadastro and dívida.
     */
    String situacaoParcela(Debito debito) {
        return jdbc.queryForObject("select sp.tiposituacaoparcela from tribdebitoparcela dp join tribsituacaoparcela sp "
                + "on sp.situacaoparcela = dp.situacaodebito where dp.entidade = ? and dp.exercicio = ? and dp.tipocadastro = 2 "
                + "and dp.cadastrogeral = ? and dp.guiarecolhimento = ? and dp.subdivida = ? and dp.parcela = 1",
                String.class, entidade, exercicio, cadastroGeral, divida, debito.subDivida);
    }

    /**
     * Inserts forma de pagamento 899999999 and the default-forma parameter only when they are
     * missing. The parameter id is 899999999 plus the exercício, giving one row per exercício. The
     * lowest stored value is returned, so an existing parameter wins over the one added here.
     */
    private Long formaPagamentoPadrao() {
        jdbc.update("insert into tribformapagamento (formapagamento, descricao, tipoformapagamento) select 899999999, 'Parcelado', 'PARCELADO' "
                + "where not exists (select 1 from tribformapagamento where formapagamento = 899999999)");
        jdbc.update("insert into tribparametroentidadeexercicio (id, entidade, exercicio, modulo, parametro, valor) "
                + "select 899999999 + ?, ?, ?, 'TRIBUTARIO', 'FORMA_PAGAMENTO_PADRAO', '899999999' where not exists (select 1 from "
                + "tribparametroentidadeexercicio where entidade = ? and exercicio = ? and modulo = 'TRIBUTARIO' and parametro = 'FORMA_PAGAMENTO_PADRAO')",
                exercicio, entidade, exercicio, entidade, exercicio);
        // The parameter value is stored as text, so it is read as a String and parsed into a Long.
        return Long.valueOf(jdbc.queryForObject("select min(valor) from tribparametroentidadeexercicio where entidade = ? and exercicio = ? "
                + "and modulo = 'TRIBUTARIO' and parametro = 'FORMA_PAGAMENTO_PADRAO'", String.class, entidade, exercicio));
    }

    /**
     * A CNAB 240 return file with one segment T / segment U pair per payment (nosso número, amount
     * paid), all paid and credited on the given date.
     */
    static byte[] retornoCnab240(LocalDate pagamento, Object... nossoNumeroEValor) {
        // Date laid out as day, month and four-digit year, each zero-padded and with no
        // separators.
        String data = String.format("%02d%02d%04d", pagamento.getDayOfMonth(), pagamento.getMonthValue(), pagamento.getYear());
        // Each line is given as (1-based column, text) pairs. The file has two opening lines, two
        // lines per payment and two closing lines, and every line starts with the same three
        // fields.
        StringBuilder arquivo = new StringBuilder(linha(new Object[]{1, "756", 4, "0000", 8, "0"}))
                .append(linha(new Object[]{1, "756", 4, "0001", 8, "1"}));
        // The varargs alternate nosso número and BigDecimal amount. An odd count ends in an
        // ArrayIndexOutOfBoundsException, and an amount that is not a BigDecimal ends in a
        // ClassCastException.
        for (int i = 0; i < nossoNumeroEValor.length; i += 2) {
            // Amount in cents, zero-padded to 15 digits: 80.00 becomes 8000 and then
            // "000000000008000". An amount with more than two decimal places throws
            // ArithmeticException.
            String valor = String.format("%015d", ((BigDecimal) nossoNumeroEValor[i + 1]).movePointRight(2).longValueExact());
            arquivo.append(linha(new Object[]{1, "756", 4, "0001", 8, "3", 14, "T", 38, nossoNumeroEValor[i], 74, data, 82, valor}))
                    .append(linha(new Object[]{1, "756", 4, "0001", 8, "3", 14, "U", 78, valor, 93, valor, 138, data, 146, data}));
        }
        // getBytes uses the platform default charset.
        return arquivo.append(linha(new Object[]{1, "756", 4, "0001", 8, "5"}))
                .append(linha(new Object[]{1, "756", 4, "9999", 8, "9"})).toString().getBytes();
    }

    /**
     * Starts from 240 spaces and copies each value in at its 1-based column, hence the − 1. A
     * value that runs past column 240 throws, and a later pair overwrites an earlier one where
     * they overlap. Each line ends in CRLF.
     */
    private static String linha(Object[] campos) {
        char[] linha = " ".repeat(240).toCharArray();
        for (int i = 0; i < campos.length; i += 2) {
            String valor = String.valueOf(campos[i + 1]);
            valor.getChars(0, valor.length(), linha, (Integer) campos[i] - 1);
        }
        return new String(linha) + "\r\n";
    }

    /**
     * Mutable holder for the keys of one debt; debitoComBoleto fills every field before returning
     * it.
     */
    static final class Debito {
        Long id;
        Long subDivida;
        Long idParcelaTributo;
        Long boleto;
        String nossoNumero;
        String txid;
        LocalDate vencimento;
    }
}
