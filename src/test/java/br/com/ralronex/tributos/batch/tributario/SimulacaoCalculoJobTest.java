/*
 * Runs the calculation simulation job against the test database and checks what it writes. Each
 * test inserts its own formula and calculation rows through JobsTributarioDados and plain JDBC. It
 * then launches the job, looked up by name in the JobRegistry, and checks the BatchStatus and the
 * rows the job wrote. formula must run before the job so the job finds a script for the dívida's
 * tributo. JobsTributarioDados.entrar runs before every test and sair after it, so the two always
 * come in pairs.
 */
package br.com.ralronex.tributos.batch.tributario;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;

import java.math.BigDecimal;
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
 * B11: the simulation of a calculation, launched by its registered name, calculates the tributos of
 * each of its cadastros with the formulas of the dívida's tributos (on the cadastro's venal values);
 * the calculation ends SIMULACAO_GERADA. A formula that fails leaves its cadastro inconsistent.
 */
@SpringBootTest
@ActiveProfiles("test")
class SimulacaoCalculoJobTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private JobLauncher jobLauncher;

    @Autowired
    private JobRegistry jobRegistry;

    /**
     * Recreated before each test. Its ids, entidade, exercício, dívida and cadastro feed both the
     * inserted rows and the expected messages.
     */
    private JobsTributarioDados dados;

    @BeforeEach
    void preparar() {
        dados = new JobsTributarioDados(jdbc);
        JobsTributarioDados.entrar("1234");
    }

    @AfterEach
    void sair() {
        JobsTributarioDados.sair();
    }

    @Test
    void simulaOsTributosDosCadastrosDoCalculo() throws Exception {
        // Worked value for the assertions below: 80000.00 × 0.01 + 120000.00 × 0.005 = 800.00 +
        // 600.00 = 1400.00.
        formula("#valorVenalTerritorial * 0.01 + #valorVenalPredial * 0.005");
        // These are the venal values of the data's cadastro (type 2, sequence 1) that the formula
        // variables read. The result row copies them.
        jdbc.update("insert into tribimobiliarioavaliacao (idkey, tipocadastro, cadastrogeral, sequencia, valorvenalterritorial, valorvenalpredial) "
                + "values (?, 2, ?, 1, 80000.00, 120000.00)", dados.id(), dados.cadastroGeral);
        // Created in GERANDO_SIMULACAO, the state the job accepts and moves to SIMULACAO_GERADA.
        Long calculo = dados.calculo("GERANDO_SIMULACAO");
        Long cadastro = dados.calculoCadastro(calculo, null);

        JobExecution execucao = simular(calculo);

        assertThat(execucao.getStatus()).isEqualTo(BatchStatus.COMPLETED);
        // The job stores its own execution id on the calculation, so that id must match the one
        // the launcher returned.
        assertThat(jdbc.queryForMap("select situacao, idjobsimulacao from tribcalculo where id = ?", calculo))
                .containsEntry("situacao", "SIMULACAO_GERADA").containsEntry("idjobsimulacao", execucao.getId());
        assertThat(jdbc.queryForMap("select valor, valorvenalterritorial, valorvenalpredial from tribcalculoresultado where idcalculocadastro = ?",
                cadastro)).containsEntry("valor", new BigDecimal("1400.00")).containsEntry("valorvenalpredial", new BigDecimal("120000.00"));
        assertThat(jdbc.queryForObject("select consistente from tribcalculocadastro where id = ?", String.class, cadastro)).isEqualTo("S");
    }

    @Test
    void recusaOutraSituacaoCalculoSemFormulasEMarcaCadastroInconsistente() throws Exception {
        // A calculation already in DEBITO_GERADO is refused: the job fails with exactly one
        // exception and leaves the situation as it was.
        Long debitoGerado = dados.calculo("DEBITO_GERADO");
        JobExecution recusada = simular(debitoGerado);
        assertThat(recusada.getStatus()).isEqualTo(BatchStatus.FAILED);
        assertThat(recusada.getAllFailureExceptions()).extracting(Throwable::getMessage)
                .containsExactly("Não é possível processar a simulação de cálculo com a situação \"Débitos gerados\".");
        assertThat(jdbc.queryForObject("select situacao from tribcalculo where id = ?", String.class, debitoGerado)).isEqualTo("DEBITO_GERADO");

        // No formula row exists yet in this test, so the job finds none. The expected message is
        // built from the data's dívida and exercício, and the situation stays ERRO_SIMULACAO.
        Long semFormula = dados.calculo("ERRO_SIMULACAO");
        JobExecution falha = simular(semFormula);
        assertThat(falha.getStatus()).isEqualTo(BatchStatus.FAILED);
        assertThat(falha.getAllFailureExceptions()).extracting(Throwable::getMessage).containsExactly(String.format(
                "Nāo foram encontradas fórmulas para calcular os tributos da(s) dívida(s) %d no exercício de %d.", dados.divida, dados.exercicio));
        assertThat(jdbc.queryForObject("select situacao from tribcalculo where id = ?", String.class, semFormula)).isEqualTo("ERRO_SIMULACAO");

        // This formula uses a variable the job does not supply. The step still completes, but the
        // cadastro is stored as not consistent, with a non-blank reason.
        formula("#naoInformado * 2");
        // SIMULACAO_GERADA is accepted too, so a finished simulation can be run again.
        Long calculo = dados.calculo("SIMULACAO_GERADA");
        Long cadastro = dados.calculoCadastro(calculo, null);
        assertThat(simular(calculo).getStatus()).isEqualTo(BatchStatus.COMPLETED);
        assertThat(jdbc.queryForMap("select consistente, inconsistencia from tribcalculocadastro where id = ?", cadastro))
                .containsEntry("consistente", "N").extractingByKey("inconsistencia").asString().isNotBlank();
        assertThat(jdbc.queryForObject("select situacao from tribcalculo where id = ?", String.class, calculo)).isEqualTo("SIMULACAO_GERADA");
    }

    /**
     * A tributo of the data's dívida only, calculated by the formula.
     */
    private void formula(String script) {
        // The receita code comes from a fresh id so runs never clash. A second id becomes the
        // tribreceita key that the formula row points to.
        String codigo = String.valueOf(dados.id());
        jdbc.update("insert into tribguiarecolhimentoreceita (entidade, exercicio, guiarecolhimento, receita, receitapadrao) values (?, ?, ?, ?, 'N')",
                dados.entidade, dados.exercicio, dados.divida, codigo);
        Long tributo = dados.id();
        jdbc.update("insert into tribreceita (idkey, entidade, exercicio, receita) values (?, ?, ?, ?)", tributo, dados.entidade, dados.exercicio, codigo);
        jdbc.update("insert into tribcalculotributo (id, tributo, script) values (?, ?, ?)", dados.id(), tributo, script);
    }

    private JobExecution simular(Long calculo) throws Exception {
        // The date parameter makes every launch a new job instance, so running the same
        // calculation id again is not refused as an already completed instance.
        return jobLauncher.run(jobRegistry.getJob(JobType.SIMULACAO_CALCULO.getTipo()), new JobParametersBuilder()
                .addLong("idCalculo", calculo).addDate("data", new Date()).toJobParameters());
    }
}
