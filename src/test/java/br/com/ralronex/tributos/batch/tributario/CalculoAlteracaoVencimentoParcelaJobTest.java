package br.com.ralronex.tributos.batch.tributario;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.stubs.sicredi.SicrediCobrancaApiStandIn;
import br.com.ralronex.tributos.calculo.dto.AlteracaoVencimentoParcelaDTO;
import br.com.ralronex.tributos.calculo.service.CalculoLoteImpressaoItemService;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.service.batch.CalculoGeracaoCarneJobStarter;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * B6: the due-date change by parcela of a calculation's carnês, launched by its registered name. The
 * carnê's boletos were registered at the bank (the Sicredi stand-in) when B2 generated them; an open
 * parcela gets its new due date at the bank, on its boleto and on the debit, while a parcela that is
 * not open is recorded as a failure of the step and left as it was.
 */
@SpringBootTest
@ActiveProfiles("test")
class CalculoAlteracaoVencimentoParcelaJobTest {

    /**
     * These parameters are overwritten in preparar and restored from parametrosAnteriores in sair.
     */
    private static final List<String> PARAMETROS = List.of("REMESSA_URL_SICREDI_LOGIN", "CHAVE_MASTER_SICREDI", "REMESSA_URL_SICREDI_EMISSAO",
            "REMESSA_URL_SICREDI_COMANDO_INSTRUCAO", "PERMITE_REGISTRO_SEM_QRCODE");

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

    private SicrediCobrancaApiStandIn sicredi;

    /**
     * Holds each parameter's value from before the test, filled in preparar and written back in
     * sair.
     */
    private final Map<String, String> parametrosAnteriores = new HashMap<>();

    private JobsTributarioDados dados;

    @BeforeEach
    void preparar() throws Exception {
        sicredi = SicrediCobrancaApiStandIn.start(0, "master-teste");
        // min(valor) always returns exactly one row, which queryForObject requires. The value is
        // null when the parameter has no row, and restoring it then updates nothing.
        PARAMETROS.forEach(parametro -> parametrosAnteriores.put(parametro, jdbc.queryForObject(
                "select min(valor) from tribparametrogeral where modulo = 'TRIBUTARIO' and parametro = ?", String.class, parametro)));
        atualizar("REMESSA_URL_SICREDI_LOGIN", sicredi.getUrlBase() + "/autenticacao");
        atualizar("CHAVE_MASTER_SICREDI", "master-teste");
        atualizar("REMESSA_URL_SICREDI_EMISSAO", sicredi.getUrlBase() + "/emissao");
        atualizar("REMESSA_URL_SICREDI_COMANDO_INSTRUCAO", sicredi.getUrlBase() + "/comandoInstrucao");
        atualizar("PERMITE_REGISTRO_SEM_QRCODE", "S");
        dados = new JobsTributarioDados(jdbc);
        JobsTributarioDados.entrar("1234");
    }

    @AfterEach
    void sair() {
        JobsTributarioDados.sair();
        parametrosAnteriores.forEach(this::atualizar);
        sicredi.close();
    }

    @Test
    void alteraOVencimentoDasParcelasDosCarnesDoCalculo() throws Exception {
        String agencia = dados.convenioSicredi();
        Long calculo = dados.calculo("LOTE_GERADO");
        LocalDate vencimento = LocalDate.now().plusDays(20);
        // Two parcelas, 60.00 due in 20 days and 40.00 due a month after that, as the parcelas
        // assertion below shows.
        Long debito = dados.debitoConstituido(vencimento, new BigDecimal("60.00"), new BigDecimal("40.00"));
        dados.loteImpressao(calculo, dados.calculoCadastro(calculo, debito));
        // B2 has to complete first, since it creates the carnê boletos that B6 changes.
        assertThat(calculoGeracaoCarneJobStarter.startJob(calculo, false).getStatus()).isEqualTo(BatchStatus.COMPLETED);
        assertThat(jdbc.queryForObject("select situacao from tribcalculo where id = ?", String.class, calculo)).isEqualTo("CARNE_GERADO");

        // findParcelas runs inside a TransactionTemplate so that the service's reads happen within
        // a transaction.
        List<AlteracaoVencimentoParcelaDTO> parcelas = transacao.execute(status -> calculoLoteImpressaoItemService.findParcelas(calculo));
        assertThat(parcelas).extracting(p -> p.getParcela() + ":" + p.getVencimento())
                .containsExactlyInAnyOrder("1:" + vencimento, "2:" + vencimento.plusMonths(1));
        // Every parcela is asked to move 5 days later, including parcela 2, which is about to be
        // marked paid.
        parcelas.forEach(parcela -> parcela.setVencimento(parcela.getVencimento().plusDays(5)));
        // Takes the lowest situacaoparcela of type PAGO and puts it on parcela 2, so that parcela
        // is no longer open.
        Long paga = jdbc.queryForObject("select situacaoparcela from tribsituacaoparcela where tiposituacaoparcela = 'PAGO' order by 1 limit 1", Long.class);
        jdbc.update("update tribdebitoparcela set situacaodebito = ? where subdivida = ? and cadastrogeral = ? and parcela = 2", paga, debito,
                dados.cadastroGeral);

        // The parcelas list travels as a JSON string job parameter, written with the application's
        // own ObjectMapper.
        JobExecution execucao = jobLauncher.run(jobRegistry.getJob(JobType.CALCULO_ALTERACAO_VENCIMENTO_PARCELA.getTipo()),
                new JobParametersBuilder().addLong("idCalculo", calculo).addString("parcelas", objectMapper.writeValueAsString(parcelas))
                        .addDate("data", new Date()).toJobParameters());

        // The job still ends COMPLETED; the refused parcela only shows up among the execution's
        // failure exceptions.
        assertThat(execucao.getStatus()).isEqualTo(BatchStatus.COMPLETED);
        assertThat(execucao.getAllFailureExceptions()).extracting(Throwable::getMessage).containsExactly(
                String.format("Não é possível alterar boleto para parcela não aberta. Débito %d, Parcela 2.", debito));
        LocalDate novo = vencimento.plusDays(5);
        // Example: with a due date D, parcela 1 becomes D+5 days and parcela 2 keeps D plus 1
        // month.
        assertThat(jdbc.queryForList("select datavencimento from tribdebitoparcela where subdivida = ? and cadastrogeral = ? order by parcela",
                LocalDate.class, debito, dados.cadastroGeral)).containsExactly(novo, vencimento.plusMonths(1));
        // Only parcela 1's boleto carries the new date, so this query finds exactly that boleto.
        String nossoNumero = jdbc.queryForObject("select b.nossonumero from tribbloqueto b where b.datavencimento = ? and b.cadastrogeral = ?",
                String.class, novo, dados.cadastroGeral);
        assertThat(sicredi.getBoleto(agencia, "02", "12345", nossoNumero).path("dataVencimento").asText())
                .isEqualTo(novo.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
    }

    /**
     * Only updates rows that already exist, so a parameter with no row is never created.
     */
    private void atualizar(String parametro, String valor) {
        jdbc.update("update tribparametrogeral set valor = ? where modulo = 'TRIBUTARIO' and parametro = ?", valor, parametro);
    }
}
