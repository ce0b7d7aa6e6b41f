/*
 * Runs the dívida ativa book job through the JobLauncher, looked up in the JobRegistry under the
 * CREATE_LIVRO_DIVIDA_ATIVA name, with the book id and a FiltroGeraLivroDTO passed as JSON job
 * parameters. Each test calls JobsTributarioDados.entrar before it starts and sair after it ends.
 * The first test fills one book by parcela and then by debt, and checks the sequences, folhas,
 * inscription numbers, parcela situations and tributo rows. The second test expects the job to
 * fail for a closed month and for englobing combined with inscription by parcela, and the book
 * must stay empty.
 */
package br.com.ralronex.tributos.batch.tributario;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.LivroId;
import br.com.ralronex.tributos.dto.dividaativa.FiltroGeraLivroDTO;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.sql.Date;
import java.time.LocalDate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.configuration.JobRegistry;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

/**
 * B8: the dívida ativa book, launched by its registered name, inscribes the due open parcelas of the
 * debts matching its filter under new registros (one a parcela, or one a debt) and puts them in
 * dívida ativa.
 */
@SpringBootTest
@ActiveProfiles("test")
class LivroDividaAtivaJobTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private JobLauncher jobLauncher;

    @Autowired
    private JobRegistry jobRegistry;

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * A new data builder for each test; its entidade, exercicio and cadastroGeral scope every
     * filter and query.
     */
    private JobsTributarioDados dados;

    @BeforeEach
    void preparar() {
        dados = new JobsTributarioDados(jdbc);
        // Paired with sair in the AfterEach, so each test enters once and leaves once.
        JobsTributarioDados.entrar("1234");
    }

    @AfterEach
    void sair() {
        JobsTributarioDados.sair();
    }

    @Test
    void inscreveAsParcelasVencidasNoLivro() throws Exception {
        // The first parcela falls due 70 days back. Against the filter's limit of today minus 30
        // days, the assertions below show parcelas 1 and 2 as due and parcela 3 as not due.
        Long debito = dados.debitoConstituido(LocalDate.now().minusDays(70), new BigDecimal("30.00"), new BigDecimal("20.00"), new BigDecimal("10.00"));
        // A new book row with englobaparcelas 'N'.
        Long livro = livro();

        // 'P' inscribes by parcela; no dataInscricao is passed.
        JobExecution execucao = gerar(livro, "P", null);

        assertThat(execucao.getStatus()).isEqualTo(BatchStatus.COMPLETED);
        // The book records the id of the job execution that filled it.
        assertThat(jdbc.queryForObject("select idjob from triblivro where livro = ?", Long.class, livro)).isEqualTo(execucao.getId());
        // Each due parcela gets its own registro: sequence, folha and inscription number run 1 and
        // then 2, each with the parcela's value.
        assertThat(jdbc.queryForList("select sequencia || ':' || numerofolha || ':' || numeroinscricao || ':' || valor from triblivroregistro "
                + "where livro = ? order by sequencia", String.class, livro)).containsExactly("1:1:1:30.00", "2:2:2:20.00");
        // Parcelas 1 and 2 move to situacaolegal 1, carrying the book and their inscription
        // numbers; parcela 3 stays at 0 with no book, which coalesce shows as 0.
        assertThat(jdbc.queryForList("select parcela || ':' || situacaolegal || ':' || coalesce(livro, 0) || ':' || coalesce(numeroinscricao, 0) "
                + "from tribdebitoparcela where subdivida = ? and cadastrogeral = ? order by parcela", String.class, debito, dados.cadastroGeral))
                .containsExactly("1:1:" + livro + ":1", "2:1:" + livro + ":2", "3:0:0:0");
        // Only two of the book's tributo rows carry situacaolegal 1, matching the two inscribed
        // parcelas.
        assertThat(jdbc.queryForObject("select count(*) from triblivroparcelatributo where livro = ? and situacaolegal = 1", Long.class, livro))
                .isEqualTo(2L);

        // by debt: the open parcela 3 of the first debt and both parcelas of another one, under one registro each
        Long outro = dados.debitoConstituido(LocalDate.now().minusDays(40), new BigDecimal("5.00"), new BigDecimal("7.00"));
        // a debt whose only due parcela is paid stays out: its open parcela is not due yet
        Long pago = dados.debitoConstituido(LocalDate.now().minusDays(40), new BigDecimal("9.00"), new BigDecimal("4.00"));
        // Parcela 1 of the pago debt takes the lowest PAGO situation, which leaves only its
        // parcela 2 open.
        jdbc.update("update tribdebitoparcela set situacaodebito = (select min(situacaoparcela) from tribsituacaoparcela "
                + "where tiposituacaoparcela = 'PAGO') where subdivida = ? and cadastrogeral = ? and parcela = 1", pago, dados.cadastroGeral);
        // 'D' inscribes by debt into the same book, and its sequence goes on from 2.
        assertThat(gerar(livro, "D", null).getStatus()).isEqualTo(BatchStatus.COMPLETED);
        // Registro 3 holds the first debt's remaining 10.00 parcela and registro 4 holds the other
        // debt's 5.00 + 7.00 = 12.00 under one registro; the pago debt adds nothing.
        assertThat(jdbc.queryForList("select sequencia || ':' || valor from triblivroregistro where livro = ? order by sequencia",
                String.class, livro)).containsExactly("1:30.00", "2:20.00", "3:10.00", "4:12.00");
        // Both parcelas of the other debt share inscription number 4.
        assertThat(jdbc.queryForList("select parcela || ':' || numeroinscricao from tribdebitoparcela where subdivida = ? and cadastrogeral = ? "
                + "order by parcela", String.class, outro, dados.cadastroGeral)).containsExactly("1:4", "2:4");
    }

    @Test
    void recusaMesFechadoEInscricaoPorParcelaComDebitosEnglobados() throws Exception {
        // A due debt exists, so only the checks that follow can keep registros out of the book.
        dados.debitoConstituido(LocalDate.now().minusDays(70), new BigDecimal("30.00"));
        Long livro = livro();
        // Adds month 1 of 2001 for the entidade to tribexerciciomes, leaving any existing row as
        // it is; the failure below reports that month as closed.
        jdbc.update("insert into tribexerciciomes (entidade, exercicio, mes) values (?, 2001, 1) on conflict do nothing", dados.entidade);
        // An inscription date of 15/01/2001 falls inside that month.
        JobExecution fechado = gerar(livro, "P", LocalDate.of(2001, 1, 15));
        // The failure shows in the returned execution rather than as a thrown exception, with one
        // failure exception that names the month and year.
        assertThat(fechado.getStatus()).isEqualTo(BatchStatus.FAILED);
        assertThat(fechado.getAllFailureExceptions()).extracting(Throwable::getMessage).containsExactly("O mês 01/2001 está fechado para movimentação.");

        // An id for the parameter row, which the finally block deletes.
        Long parametro = dados.id();
        // Any existing ENGLOBA_DEBITO_DIVIDA_ATIVA row for the entidade and exercicio is removed
        // first, so only the 'S' row inserted next applies.
        jdbc.update("delete from tribparametroentidadeexercicio where entidade = ? and exercicio = ? and parametro = 'ENGLOBA_DEBITO_DIVIDA_ATIVA'",
                dados.entidade, dados.exercicio);
        jdbc.update("insert into tribparametroentidadeexercicio (id, entidade, exercicio, modulo, parametro, valor) "
                + "values (?, ?, ?, 'TRIBUTARIO', 'ENGLOBA_DEBITO_DIVIDA_ATIVA', 'S')", parametro, dados.entidade, dados.exercicio);
        try {
            // Inscription by parcela with englobing set to 'S' must fail with the configuration
            // message.
            JobExecution englobado = gerar(livro, "P", null);
            assertThat(englobado.getStatus()).isEqualTo(BatchStatus.FAILED);
            assertThat(englobado.getAllFailureExceptions()).extracting(Throwable::getMessage).containsExactly(
                    "Parâmetro Tipo Inscrição Dívida Ativa configurado errado. Não é possível englobar parcelas com tipo inscrição por parcela.");
        } finally {
            // Deleted in finally, so later tests never see the parameter.
            jdbc.update("delete from tribparametroentidadeexercicio where id = ?", parametro);
        }
        // Neither failed run wrote a registro into the book.
        assertThat(jdbc.queryForObject("select count(*) from triblivroregistro where livro = ?", Long.class, livro)).isZero();
    }

    /**
     * Inserts a book with a new id for the data's entidade and exercicio, and returns that id.
     */
    private Long livro() {
        Long livro = dados.id();
        jdbc.update("insert into triblivro (entidade, exercicio, livro, englobaparcelas) values (?, ?, ?, 'N')", dados.entidade, dados.exercicio, livro);
        return livro;
    }

    /**
     * Launches the book job and returns its execution; the tests read failures from the returned
     * status.
     */
    private JobExecution gerar(Long livro, String inscricaoPorParcela, LocalDate dataInscricao) throws Exception {
        FiltroGeraLivroDTO filtro = new FiltroGeraLivroDTO();
        filtro.setEntidade(dados.entidade);
        filtro.setCadastroGeral(dados.cadastroGeral);
        // A due-date limit of today minus 30 days, so getFiltro compares datavencimento against
        // this date instead of current_date.
        filtro.setDataVencimentoFinal(LocalDate.now().minusDays(30));
        // The current time goes in as 'data', so each launch is a new job instance and one book
        // can be run twice with otherwise equal parameters.
        JobParametersBuilder parametros = new JobParametersBuilder()
                .addString("livroId", objectMapper.writeValueAsString(LivroId.of(dados.entidade, dados.exercicio, livro)))
                .addString("filtro", objectMapper.writeValueAsString(filtro))
                .addString("inscricaoPorParcela", inscricaoPorParcela)
                .addDate("data", new java.util.Date());
        // dataInscricao is added only when given; only the closed-month check passes one.
        if (dataInscricao != null) {
            parametros.addDate("dataInscricao", Date.valueOf(dataInscricao));
        }
        return jobLauncher.run(jobRegistry.getJob(JobType.CREATE_LIVRO_DIVIDA_ATIVA.getTipo()), parametros.toJobParameters());
    }
}
