package br.com.ralronex.tributos.batch.tributario;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.calculo.dto.AlteracaoVencimentoParcelaDTO;
import br.com.ralronex.tributos.calculo.service.CalculoLoteImpressaoItemService;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.service.batch.CalculoGeracaoCarneJobStarter;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;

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
import org.springframework.transaction.support.TransactionTemplate;

/**
 * B6: the due-date change by parcela of a calculation's carnês, launched by its registered name. A
 * parcela that is not open, or whose boleto's bank has no registered-boleto integration, is recorded
 * as a failure of the step and left unchanged, while the job goes on.
 */
@SpringBootTest
@ActiveProfiles("test")
class CalculoAlteracaoVencimentoParcelaJobTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private CalculoGeracaoCarneJobStarter calculoGeracaoCarneJobStarter;

    @Autowired
    private CalculoLoteImpressaoItemService calculoLoteImpressaoItemService;

    @Autowired
    private JobLauncher jobLauncher;

    @Autowired
    private JobRegistry jobRegistry;

    @Autowired
    private ObjectMapper objectMapper;

    @Autowired
    private TransactionTemplate transacao;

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
    void alteraOVencimentoDasParcelasDosCarnesDoCalculo() throws Exception {
        Long calculo = dados.calculo("LOTE_GERADO");
        LocalDate vencimento = LocalDate.now().plusDays(20);
        Long debito = dados.debitoConstituido(vencimento, new BigDecimal("60.00"), new BigDecimal("40.00"));
        dados.loteImpressao(calculo, dados.calculoCadastro(calculo, debito));
        assertThat(calculoGeracaoCarneJobStarter.startJob(calculo, false).getStatus()).isEqualTo(BatchStatus.COMPLETED);

        List<AlteracaoVencimentoParcelaDTO> parcelas = transacao.execute(status -> calculoLoteImpressaoItemService.findParcelas(calculo));
        assertThat(parcelas).extracting(p -> p.getParcela() + ":" + p.getVencimento())
                .containsExactly("1:" + vencimento, "2:" + vencimento.plusMonths(1));
        parcelas.forEach(parcela -> parcela.setVencimento(parcela.getVencimento().plusDays(5)));
        Long paga = jdbc.queryForObject("select situacaoparcela from tribsituacaoparcela where tiposituacaoparcela = 'PAGO' order by 1 limit 1", Long.class);
        jdbc.update("update tribdebitoparcela set situacaodebito = ? where subdivida = ? and cadastrogeral = ? and parcela = 2", paga, debito,
                dados.cadastroGeral);

        JobExecution execucao = jobLauncher.run(jobRegistry.getJob(JobType.CALCULO_ALTERACAO_VENCIMENTO_PARCELA.getTipo()),
                new JobParametersBuilder().addLong("idCalculo", calculo).addString("parcelas", objectMapper.writeValueAsString(parcelas))
                        .addDate("data", new Date()).toJobParameters());

        assertThat(execucao.getStatus()).isEqualTo(BatchStatus.COMPLETED);
        assertThat(execucao.getStepExecutions()).singleElement().satisfies(passo -> assertThat(passo.getWriteCount()).isEqualTo(1));
        assertThat(execucao.getAllFailureExceptions()).extracting(Throwable::getMessage).containsExactlyInAnyOrder(
                "Unknown request type: DAM_SEGMENTO_9",
                String.format("Não é possível alterar boleto para parcela não aberta. Débito %d, Parcela 2.", debito));
        assertThat(jdbc.queryForList("select datavencimento from tribdebitoparcela where subdivida = ? and cadastrogeral = ? order by parcela",
                LocalDate.class, debito, dados.cadastroGeral)).containsExactly(vencimento, vencimento.plusMonths(1));
    }
}
