package br.com.ralronex.tributos.batch.tributario;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.exception.JobRetryException;
import br.com.ralronex.tributos.service.BatchService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.configuration.JobRegistry;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.PageRequest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

/**
 * BatchService: a failed execution restarted once its cause is mended ends COMPLETED as a new
 * execution of the same instance; a running one is asked to stop; restarting a completed or
 * unknown execution, or stopping one that is not running, is refused.
 */
@SpringBootTest
@ActiveProfiles("test")
class BatchServiceTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private BatchService batchService;

    @Autowired
    private JobLauncher jobLauncher;

    @Autowired
    private JobRegistry jobRegistry;

    @Autowired
    private JobRepository jobRepository;

    @Autowired
    private JobExplorer jobExplorer;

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
    void reiniciaUmaExecucaoQueFalhouEParaUmaEmExecucao() throws Exception {
        Long calculo = dados.calculo("GERANDO_DEBITO");
        Long cadastro = dados.calculoCadastro(calculo, null);
        JobExecution falha = jobLauncher.run(jobRegistry.getJob(JobType.GERACAO_DEBITO_CALCULO.getTipo()), new JobParametersBuilder()
                .addLong("idCalculo", calculo).addLong("entidade", dados.entidade).addDate("data", new Date()).toJobParameters());
        assertThat(falha.getStatus()).isEqualTo(BatchStatus.FAILED);
        assertThat(batchService.getJobParametersById(falha.getId()).getLong("idCalculo")).isEqualTo(calculo);

        Long formula = dados.configuracaoGeracaoDebito(LocalDate.now().plusMonths(1));
        dados.resultado(cadastro, formula, new BigDecimal("80.00"), null, null);
        Long nova = batchService.retryJob(falha.getId());

        assertThat(jobExplorer.getJobExecution(nova).getStatus()).isEqualTo(BatchStatus.COMPLETED);
        assertThat(batchService.getJobInstanceId(nova)).isEqualTo(falha.getJobInstance().getInstanceId());
        assertThat(batchService.findHistoricoExecutionByInstanceId(falha.getJobInstance().getInstanceId()))
                .extracting(h -> h.getJobExecutionId() + ":" + h.getStatus())
                .containsExactly(nova + ":COMPLETED", falha.getId() + ":FAILED");
        assertThat(batchService.getTarefas(JobType.GERACAO_DEBITO_CALCULO.getTipo(), PageRequest.of(0, 5)).getContent())
                .anySatisfy(tarefa -> assertThat(tarefa.getJobExecutionId()).isEqualTo(nova));
        assertThat(jdbc.queryForObject("select situacao from tribcalculo where id = ?", String.class, calculo)).isEqualTo("DEBITO_GERADO");

        assertThatThrownBy(() -> batchService.retryJob(nova)).isInstanceOf(JobRetryException.class)
                .hasMessage("Essa tarefa já foi finalizada com sucesso em outra tentativa.");
        assertThatThrownBy(() -> batchService.retryJob(-1L)).isInstanceOf(JobRetryException.class)
                .hasMessage("Não foi possível encontrar tarefa com o id -1.");
        assertThatThrownBy(() -> batchService.stopJob(nova)).isInstanceOf(JobRetryException.class)
                .hasMessage("Essa tarefa não se encontra em execução.");

        JobExecution emExecucao = jobRepository.createJobExecution(JobType.GERACAO_DEBITO_CALCULO.getTipo(), new JobParametersBuilder()
                .addLong("idCalculo", calculo).addDate("data", new Date()).toJobParameters());
        emExecucao.setStartTime(new Date());
        emExecucao.setStatus(BatchStatus.STARTED);
        jobRepository.update(emExecucao);
        assertThat(batchService.stopJob(emExecucao.getId())).isTrue();
        assertThat(jobExplorer.getJobExecution(emExecucao.getId()).getStatus()).isEqualTo(BatchStatus.STOPPING);
        emExecucao = jobExplorer.getJobExecution(emExecucao.getId());
        emExecucao.setStatus(BatchStatus.STOPPED);
        emExecucao.setEndTime(new Date());
        jobRepository.update(emExecucao);
    }
}
