/*
 * Seeds, through plain JDBC, the rows that the collection reports and the accounting integration
 * read. The constructor must run first: it creates the key sequence, makes sure exactly one
 * principal entidade exists, derives the test day from the first key, and stores the contribuinte,
 * bank account, tributo and correction form that every later call reuses. The other methods build
 * on those fields: parcelaTributo, lote and pagamento return keys that are passed to pagamento,
 * estorno, credito and cancelamento. Every row they insert is dated on dia.
 */
package br.com.ralronex.tributos.integracaocontabil;

import java.math.BigDecimal;
import java.time.LocalDate;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Rows for the collection reports and the accounting integration: every id and code comes from the
 * sequence s_teste_integracao_contabil (from 950000000 up), and every movement falls on a day of its
 * own (dia), so the reports and the integrated days only see these rows.
 */
final class IntegracaoContabilTestData {

    private final JdbcTemplate jdbc;

    final Long entidade;

    final Long exercicio;

    final LocalDate dia;

    final Long pessoa;

    final Long cadastroGeral;

    final Long contaBancaria;

    /**
     * A bank account has two keys. tribpagamento stores this code in contabancaria, while lots,
     * reversals and credits store the id held in contaBancaria.
     */
    final Long codigoContaBancaria;

    final Long tributo;

    final String codigoTributo;

    final Long formaCorrecao;

    IntegracaoContabilTestData(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
        // Because of "if not exists", every instance and test run shares one sequence. Keys keep
        // growing across instances, so no two instances get the same keys.
        jdbc.execute("create sequence if not exists s_teste_integracao_contabil start 950000000");
        // Adds entidade 1 as principal only when no principal exists. If row 1 already exists, the
        // conflict clause marks it principal instead, so the query that follows finds one row.
        // queryForObject fails if it finds none or several.
        jdbc.update("insert into entidade (entidade, cnpj, principal, unidadefederacao) select 1, '11111111000191', 'S', 'PR' "
                + "where not exists (select 1 from entidade where principal = 'S') on conflict (entidade) do update set principal = 'S'");
        entidade = jdbc.queryForObject("select entidade from entidade where principal = 'S'", Long.class);
        Long seq = id();
        // Each sequence value maps to its own day. For example, seq 950000010 gives 1800-01-11.
        // The constructor and every helper use further keys, so later instances land on later
        // days.
        dia = LocalDate.of(1800, 1, 1).plusDays(seq - 950000000L);
        // The exercicio is the year of the day, for example 1800, so all rows of one instance
        // share it.
        exercicio = (long) dia.getYear();
        pessoa = id();
        jdbc.update("insert into pessoa (pessoa, cnpj_cpf, nome, tipopessoa, inativo) values (?, ?, 'Contribuinte da integração', 'F', 'N')",
                pessoa, String.format("%011d", pessoa));
        cadastroGeral = id();
        // The same key is used for idkey and cadastrogeral. Every debit row below uses
        // tipocadastro 2 with this cadastro.
        jdbc.update("insert into tribcadastrogeral (idkey, tipocadastro, cadastrogeral, pessoa, exclusaologica) values (?, 2, ?, ?, 'N')",
                cadastroGeral, cadastroGeral, pessoa);
        contaBancaria = id();
        codigoContaBancaria = id();
        jdbc.update("insert into tribcontabancaria (id, entidade, contabancaria, descricao, conta, localcontabil) values (?, ?, ?, 'Conta da integração', '77', 1101)",
                contaBancaria, entidade, codigoContaBancaria);
        Long tipoReceita = id();
        jdbc.update("insert into tribreceitatipo (tiporeceita, descricao) values (?, ' IPTU de teste ')", tipoReceita);
        tributo = id();
        // The code, for example "T950000006", is what tribdebitoparcelareceita stores in receita
        // to point at this tributo.
        codigoTributo = "T" + tributo;
        jdbc.update("insert into tribreceita (idkey, entidade, exercicio, receita, tiporeceita) values (?, ?, ?, ?, ?)",
                tributo, entidade, exercicio, codigoTributo, tipoReceita);
        formaCorrecao = id();
        jdbc.update("insert into formacorrecao (formacorrecao, descricao, meses, tipocorrecao, convertemoeda, agregaaovalordoprincipal) "
                + "values (?, 'Sem índice', 0, 'DATA_VENCIMENTO', 'N', 'N')", formaCorrecao);
    }

    /**
     * Each call runs a separate nextval, so it costs one round trip and never returns a value
     * twice, even after a rollback.
     */
    Long id() {
        return jdbc.queryForObject("select nextval('s_teste_integracao_contabil')", Long.class);
    }

    /**
     * A debit of one parcela of the test tributo, launched on the day; returns the id of its parcela
     * tributo.
     */
    Long parcelaTributo(BigDecimal valor, int situacaoLegal) {
        // The debit key also serves as subdivida. The guia gets its own key, so each call creates
        // a separate debit with only parcela 1.
        Long debito = id();
        Long guia = id();
        jdbc.update("insert into tribdebito (iddebito, entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida, formacorrecao, "
                + "constituido, parcelado, reparcelado, numeroparcela, datalancamento) values (?, ?, ?, 2, ?, ?, ?, ?, 'N', 'N', 'N', 1, ?)",
                debito, entidade, exercicio, cadastroGeral, guia, debito, formaCorrecao, dia);
        // The parcela falls due on the day itself. situacaoLegal is stored as given.
        jdbc.update("insert into tribdebitoparcela (entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida, parcela, "
                + "datavencimento, situacaolegal) values (?, ?, 2, ?, ?, ?, 1, ?, ?)", entidade, exercicio, cadastroGeral, guia, debito, dia, situacaoLegal);
        Long parcelaTributo = id();
        // valor and valororiginal start equal. The returned key is what payments, reversals and
        // cancellations point to.
        jdbc.update("insert into tribdebitoparcelareceita (iddebitoparcelareceita, entidade, exercicio, tipocadastro, cadastrogeral, "
                + "guiarecolhimento, subdivida, parcela, receita, valor, valororiginal) values (?, ?, ?, 2, ?, ?, ?, 1, ?, ?, ?)",
                parcelaTributo, entidade, exercicio, cadastroGeral, guia, debito, codigoTributo, valor, valor);
        return parcelaTributo;
    }

    /**
     * A payment lot of the day, in the given situation (ABERTO, FECHADO...).
     */
    Long lote(String situacao) {
        Long lote = id();
        // The lot is manual ('S'), and its lot and movement dates are both the day. situacao is
        // written as given, with no check.
        jdbc.update("insert into tribpagamentolote (entidade, exercicio, lote, datalote, datamovimento, situacao, lotemanual, idcontabancaria, nomearquivo) "
                + "values (?, ?, ?, ?, ?, ?, 'S', ?, 'Lote manual')", entidade, exercicio, lote, dia, dia, situacao, contaBancaria);
        return lote;
    }

    /**
     * A payment in the lot of one parcela tributo with the given parts; what was recorded as paid is
     * their sum less the discount. Returns the payment's boleto payment id.
     */
    Long pagamento(Long lote, Long parcelaTributo, String principal, String juros, String multa, String correcao, String desconto) {
        Long pagamento = id();
        // The header records 0 as paid. The amounts live only in the tribpagamentodebito row
        // inserted below.
        jdbc.update("insert into tribpagamento (entidade, exerciciopagamento, pagamento, exerciciolote, lote, datapagamento, datalancamento, "
                + "contabancaria, valorpago) values (?, ?, ?, ?, ?, ?, ?, ?, 0)", entidade, exercicio, pagamento, exercicio, lote, dia, dia, codigoContaBancaria);
        Long pagamentoBoleto = id();
        jdbc.update("insert into tribpagamentobloqueto (idpagamentobloqueto, entidade, exerciciopagamento, pagamento) values (?, ?, ?, ?)",
                pagamentoBoleto, entidade, exercicio, pagamento);
        // Example: principal "100", juros "5", the rest "0", gives 105. Each part must be a
        // numeric string, or BigDecimal throws NumberFormatException.
        BigDecimal pago = new BigDecimal(principal).add(new BigDecimal(juros)).add(new BigDecimal(multa)).add(new BigDecimal(correcao))
                .subtract(new BigDecimal(desconto));
        jdbc.update("insert into tribpagamentodebito (idpagamentobloqueto, iddebitoparcelareceita, valorprincipal, valorjuros, valormulta, "
                + "valorcorrecao, valorpago, valordevolvido, estorno) values (?, ?, ?, ?, ?, ?, ?, 0, 'N')", pagamentoBoleto, parcelaTributo,
                new BigDecimal(principal), new BigDecimal(juros), new BigDecimal(multa), new BigDecimal(correcao), pago);
        return pagamentoBoleto;
    }

    /**
     * The reversal, on the day, of the part of a payment that paid the parcela tributo; rehabilitated
     * on the same day when asked.
     */
    void estorno(Long pagamentoBoleto, Long parcelaTributo, boolean reabilitado) {
        Long estorno = id();
        // Insert-select copies the payment key from the boleto payment row. An unknown
        // pagamentoBoleto inserts no header, yet the item below is still written. datareabilitacao
        // is null unless reabilitado.
        jdbc.update("insert into tribestornopagamento (entidade, exercicio, estorno, entidadepagamento, exerciciopagamento, pagamento, dataestorno, "
                + "reabilitado, datareabilitacao, contabancariaestorno) select ?, ?, ?, entidade, exerciciopagamento, pagamento, ?, ?, ?, ? "
                + "from tribpagamentobloqueto where idpagamentobloqueto = ?", entidade, exercicio, estorno, dia, reabilitado ? "S" : "N",
                reabilitado ? dia : null, contaBancaria, pagamentoBoleto);
        // sequencia is always 1, so each reversal has exactly one item.
        jdbc.update("insert into tribestornopagamentoitem (entidade, exercicio, estorno, sequencia, idpagamentobloqueto, iddebitoparcelareceita) "
                + "values (?, ?, ?, 1, ?, ?)", entidade, exercicio, estorno, pagamentoBoleto, parcelaTributo);
    }

    /**
     * A taxpayer credit of the day in the lot, with one item launched and partly reversed.
     */
    void credito(Long lote, String lancado, String estornado) {
        Long credito = id();
        // The credit is tied to the lot and bank account, with movement and payment on the day.
        jdbc.update("insert into tribcreditocontribuinte (entidade, exercicio, creditocontribuinte, exerciciolote, lote, idcontabancaria, "
                + "datamovimento, datapagamento) values (?, ?, ?, ?, ?, ?, ?, ?)", entidade, exercicio, credito, exercicio, lote, contaBancaria, dia, dia);
        // valorlancado and valorestornado are stored as given. For example, "30" and "4" leave 26
        // not reversed.
        jdbc.update("insert into tribcreditocontribuinteitem (idcreditocontribuinteitem, entidade, exercicio, creditocontribuinte, valorlancado, "
                + "valorestornado) values (?, ?, ?, ?, ?, ?)", id(), entidade, exercicio, credito, new BigDecimal(lancado), new BigDecimal(estornado));
    }

    /**
     * The cancellation, on the day, of a parcela tributo: its principal and interest.
     */
    void cancelamento(Long parcelaTributo, String valor, String juros) {
        Long cancelamento = id();
        // The header carries only the day. The amounts go in the single item below.
        jdbc.update("insert into tribcancelamentodebito (entidade, exercicio, idcancelamento, datacancelamento) values (?, ?, ?, ?)",
                entidade, exercicio, cancelamento, dia);
        // Only principal and juros come from the caller; multa, correcao and situacaolegal are
        // always 0, and the item is not reversed.
        jdbc.update("insert into tribcancelamentodebitoitem (entidade, exercicio, idcancelamento, iddebitoparcelareceita, valor, valorjuros, "
                + "valormulta, valorcorrecao, situacaolegal, estornado) values (?, ?, ?, ?, ?, ?, 0, 0, 0, 'N')",
                entidade, exercicio, cancelamento, parcelaTributo, new BigDecimal(valor), new BigDecimal(juros));
    }
}
