/*
 * Drives the debit-generation job of a calculation against committed test data. The main test runs
 * the simulation job first, on a calculation in GERANDO_SIMULACAO, so that results exist. It then
 * sets the calculation to GERANDO_DEBITO, adds an inconsistent cadastro, runs gerar, and checks
 * the final state, the consistent cadastro's debit, its per-parcela totals and the new valuation.
 * The second test covers a calculation refused for its state and a generation that fails and is
 * marked as an error. sair deletes the correção rows made by configuracaoGeracaoDebito before
 * clearing the sign-in.
 */
package br.com.ralronex.tributos.batch.tributario;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;

import java.time.LocalDate;
import java.util.Date;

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
 * B10: the debt generation of a calculation, launched by its registered name, launches a debit of
 * the calculated tributos for each consistent cadastro (parcelas from the dívida's grupo de
 * vencimento) and, for IPTU, a new valuation with the venal values; the calculation ends
 * DEBITO_GERADO.
 */
@SpringBootTest
@ActiveProfiles("test")
class GeracaoDebitoCalculoJobTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private JobLauncher jobLauncher;

    @Autowired
    private JobRegistry jobRegistry;

    private JobsTributarioDados dados;

    @BeforeEach
    void preparar() {
        dados = new JobsTributarioDados(jdbc);
        JobsTributarioDados.entrar("1234");
    }

    @AfterEach
    void sair() {
        // JUnit runs this even when the test fails, so the committed correção rows tracked by this
        // instance never outlive the test.
        dados.removeCorrecoes();
        JobsTributarioDados.sair();
    }

    @Test
    void geraOsDebitosDosCadastrosConsistentes() throws Exception {
        // Both expected parcel due dates are derived from this value: the first falls on it and
        // the second one month later.
        LocalDate vencimento = LocalDate.now().plusMonths(1);
        dados.configuracaoGeracaoDebito(vencimento);
        // Only an IPTU dívida also gets the new valuation that is checked at the end of the test.
        jdbc.update("update tribguiarecolhimento set tipodivida = 'IPTU' where idkey = ?", dados.divida);
        // two tributos of the dívida, each 50.00 on the property's venal values, simulated (B11) before the generation
        for (String script : new String[] {"#valorVenalPredial * 0.001", "#valorVenalTerritorial * 0.001 + 20"}) {
            // The receita code is a fresh sequence value written as text, so each tributo has its
            // own code, tied to the dívida with receitapadrao 'N'.
            String codigo = String.valueOf(dados.id());
            jdbc.update("insert into tribguiarecolhimentoreceita (entidade, exercicio, guiarecolhimento, receita, receitapadrao) values (?, ?, ?, ?, 'N')",
                    dados.entidade, dados.exercicio, dados.divida, codigo);
            Long tributo = dados.id();
            jdbc.update("insert into tribreceita (idkey, entidade, exercicio, receita) values (?, ?, ?, ?)", tributo, dados.entidade, dados.exercicio, codigo);
            jdbc.update("insert into tribcalculotributo (id, tributo, script) values (?, ?, ?)", dados.id(), tributo, script);
        }
        // The scripts read this valuation: predial 50000.00 × 0.001 = 50.00 and territorial
        // 30000.00 × 0.001 + 20 = 50.00, which totals 100.00 and matches the two parcelas of 50.00
        // asserted below.
        jdbc.update("insert into tribimobiliarioavaliacao (idkey, tipocadastro, cadastrogeral, sequencia, valorvenalterritorial, valorvenalpredial) "
                + "values (?, 2, ?, 1, 30000.00, 50000.00)", dados.id(), dados.cadastroGeral);
        // The consistent cadastro is created before the simulation runs, so the simulation covers
        // it; the state is then moved to GERANDO_DEBITO by hand.
        Long calculo = dados.calculo("GERANDO_SIMULACAO");
        Long consistente = dados.calculoCadastro(calculo, null);
        assertThat(jobLauncher.run(jobRegistry.getJob(JobType.SIMULACAO_CALCULO.getTipo()), new JobParametersBuilder()
                .addLong("idCalculo", calculo).addDate("data", new Date()).toJobParameters()).getStatus()).isEqualTo(BatchStatus.COMPLETED);
        jdbc.update("update tribcalculo set situacao = 'GERANDO_DEBITO' where id = ?", calculo);
        // This cadastro is added after the simulation and marked inconsistent, so it must end with
        // no debit.
        Long inconsistente = dados.calculoCadastro(calculo, null);
        jdbc.update("update tribcalculocadastro set consistente = 'N', inconsistencia = 'Área não informada' where id = ?", inconsistente);

        JobExecution execucao = gerar(calculo);

        assertThat(execucao.getStatus()).isEqualTo(BatchStatus.COMPLETED);
        // On success the calculation records the generating execution's id and moves to
        // DEBITO_GERADO.
        assertThat(jdbc.queryForMap("select situacao, idjobdebito from tribcalculo where id = ?", calculo))
                .containsEntry("situacao", "DEBITO_GERADO").containsEntry("idjobdebito", execucao.getId());
        Long debito = jdbc.queryForObject("select iddebito from tribcalculocadastro where id = ?", Long.class, consistente);
        assertThat(jdbc.queryForObject("select iddebito from tribcalculocadastro where id = ?", Long.class, inconsistente)).isNull();
        // The debit is tied to the data's dívida and cadastro under the program name "Calculo".
        assertThat(jdbc.queryForMap("select programa, exercicio, guiarecolhimento, cadastrogeral from tribdebito where iddebito = ?", debito))
                .containsEntry("programa", "Calculo").containsEntry("guiarecolhimento", dados.divida).containsEntry("cadastrogeral", dados.cadastroGeral);
        // Joins the debit to its parcelas and their receitas on the full composite key and sums
        // the receita values per parcela, giving text in the form parcela:due date:total. The
        // expected due dates come from the grupo de vencimento: the chosen date, then one month
        // later.
        assertThat(jdbc.queryForList("select dp.parcela || ':' || dp.datavencimento || ':' || sum(r.valor) from tribdebito d "
                + "join tribdebitoparcela dp on dp.entidade = d.entidade and dp.exercicio = d.exercicio and dp.tipocadastro = d.tipocadastro "
                + "and dp.cadastrogeral = d.cadastrogeral and dp.guiarecolhimento = d.guiarecolhimento and dp.subdivida = d.subdivida "
                + "join tribdebitoparcelareceita r on r.entidade = dp.entidade and r.exercicio = dp.exercicio and r.tipocadastro = dp.tipocadastro "
                + "and r.cadastrogeral = dp.cadastrogeral and r.guiarecolhimento = dp.guiarecolhimento and r.subdivida = dp.subdivida "
                + "and r.parcela = dp.parcela where d.iddebito = ? group by dp.parcela, dp.datavencimento order by dp.parcela", String.class, debito))
                .containsExactly("1:" + vencimento + ":50.00", "2:" + vencimento.plusMonths(1) + ":50.00");
        // Two rows with the same venal values: the seeded row with sequencia 1, plus the row the
        // generation wrote.
        assertThat(jdbc.queryForList("select valorvenalpredial || '/' || valorvenalterritorial from tribimobiliarioavaliacao "
                + "where cadastrogeral = ? and tipocadastro = 2 order by sequencia", String.class, dados.cadastroGeral))
                .containsExactly("50000.00/30000.00", "50000.00/30000.00");
    }

    @Test
    void recusaCalculoEmOutraSituacaoEMarcaErroQuandoAGeracaoFalha() throws Exception {
        // A calculation in SIMULACAO_GERADA is refused with the message below, which shows the
        // state by its display text.
        Long simulado = dados.calculo("SIMULACAO_GERADA");
        JobExecution recusada = gerar(simulado);
        assertThat(recusada.getStatus()).isEqualTo(BatchStatus.FAILED);
        assertThat(recusada.getAllFailureExceptions()).extracting(Throwable::getMessage)
                .containsExactly("Não é possível processar a geração de débitos para cálculo com a situação \"Simulação gerada\".");

        // This calculation has a cadastro but no configuracaoGeracaoDebito setup: no correção, no
        // grupo de vencimento and no extra formula. The run fails, the state stays
        // ERRO_GERACAO_DEBITO and idjobdebito still holds the failed execution.
        Long semCorrecao = dados.calculo("ERRO_GERACAO_DEBITO");
        dados.calculoCadastro(semCorrecao, null);
        JobExecution falha = gerar(semCorrecao);
        assertThat(falha.getStatus()).isEqualTo(BatchStatus.FAILED);
        assertThat(jdbc.queryForObject("select situacao from tribcalculo where id = ?", String.class, semCorrecao)).isEqualTo("ERRO_GERACAO_DEBITO");
        assertThat(jdbc.queryForObject("select idjobdebito from tribcalculo where id = ?", Long.class, semCorrecao)).isEqualTo(falha.getId());
    }

    private JobExecution gerar(Long calculo) throws Exception {
        // Unlike the simulation launch, this one also passes the entidade; the "data" timestamp
        // keeps each launch's parameters distinct.
        return jobLauncher.run(jobRegistry.getJob(JobType.GERACAO_DEBITO_CALCULO.getTipo()), new JobParametersBuilder()
                .addLong("idCalculo", calculo).addLong("entidade", dados.entidade).addDate("data", new Date()).toJobParameters());
    }
}
