/*
 * Runs the balance implantation of entidade 9102 for exercise 2024 with a cut-off of 2023-12-31
 * through SimAmGeracaoDadosService, then checks the control row and the items it recorded. It then
 * launches the credit job by name for that control, and finally starts the
 * implantation-versus-movement job, checking the credit launch and the dívida ativa inscription
 * formed from the two items. The three starts must run in this order, because the later jobs read
 * the control row that the first one wrote. Scenario rows are loaded before each test and removed
 * by the cleanup script after it.
 */
package br.com.ralronex.tributos.batch.simam;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.SimamGeracaoDadosDTO;
import br.com.ralronex.tributos.enums.TipoArquivoSimAm;
import br.com.ralronex.tributos.service.simam.SimAmGeracaoDadosService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.configuration.JobRegistry;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

/**
 * Balance implantation of entidade 9102 for 2024 at the end of 2023 (B14), then its credit launches
 * and dívida ativa inscriptions (B13), both started as SimAmGeracaoDadosService starts them.
 */
@SpringBootTest
@ActiveProfiles("test")
class ImplantacaoSaldoJobTest {

    private static final long ENTIDADE = 9102L;
    /**
     * First id of this entidade's scenario range, 9102 * 1000 = 9102000, matching the {B} token in
     * the scripts; parcels are addressed as offsets such as B + 11 and B + 12.
     */
    private static final long B = ENTIDADE * 1000;

    @Autowired
    private DataSource dataSource;

    @Autowired
    private SimAmGeracaoDadosService simAmGeracaoDadosService;

    @Autowired
    private JobExplorer jobExplorer;

    @Autowired
    private JobLauncher jobLauncher;

    @Autowired
    private JobRegistry jobRegistry;

    private SimAmDados dados;

    @BeforeEach
    void dados() throws Exception {
        // Exercise 2024, month "01" and fundamento 1 replace the scenario tokens, so {YA} becomes
        // 2023, the year whose end is the cut-off date.
        dados = new SimAmDados(dataSource, ENTIDADE, 2024, "01", 1);
        dados.carregar("base", "implantacao-saldo");
    }

    @AfterEach
    void limpar() throws Exception {
        dados.limpar();
    }

    @Test
    void implantacaoDeSaldoLancaOCreditoEInscreveADividaAtivaDoSaldo() throws Exception {
        SimamGeracaoDadosDTO implantacao = new SimamGeracaoDadosDTO();
        implantacao.setTipoArquivo(TipoArquivoSimAm.IMPLANTACAO_SALDO);
        implantacao.setEntidade(ENTIDADE);
        implantacao.setExercicio(2024L);
        implantacao.setDataFinal(LocalDate.of(2023, 12, 31));
        simAmGeracaoDadosService.iniciarTarefa(implantacao);

        // The status is read straight after iniciarTarefa returns, so this check relies on the job
        // having finished by then.
        assertThat(ultimoStatus(JobType.SIMAM_IMPLANTACAO_SALDO)).isEqualTo(BatchStatus.COMPLETED);
        Map<String, Object> controle = dados.getJdbcTemplate().queryForMap(
            "select id, situacao, datareferencia, idjob from tcecontroleimplantacao where entidade = ?", ENTIDADE);
        // The control stays in AGUARDANDO_CONTABILIZACAO, and the cut-off date set on the DTO is
        // stored as its data de referência.
        assertThat(controle.get("situacao")).isEqualTo("AGUARDANDO_CONTABILIZACAO");
        assertThat(controle.get("datareferencia").toString()).isEqualTo("2023-12-31");
        assertThat(controle.get("idjob")).isNotNull();
        // the open parcel outside and the parcel inside dívida ativa at the cut-off date
        assertThat(dados.getJdbcTemplate().queryForList(
            "select situacaolegal, valor from tcecontroleimplantacaoitem where idcontrole = ? order by iddebitoparcelareceita", controle.get("id")))
            .extracting(item -> item.get("situacaolegal") + ":" + item.get("valor"))
            .containsExactly("0:120.00", "1:300.00");

        // Launched by name for the control, the credit job leaves the value of a credit outside the control alone.
        dados.getJdbcTemplate().update("insert into tcelanccredito (idtcelanccredito, nranocredito, nrcredito, vllancamento) values (?, 1999, ?, 50.00)", -B, B);
        // The control id read above is the only thing tying this credit job to the implantation.
        // The row inserted just before, with id -B, number B and year 1999, belongs to no control,
        // so its 50.00 must come through unchanged.
        assertThat(jobLauncher.run(jobRegistry.getJob(JobType.SIMAM_LANCAMENTO_CREDITO_IMPLANTACAO_SALDO.getTipo()), new JobParametersBuilder()
            .addLong("entidade", ENTIDADE).addLong("exercicio", 2024L).addLong("idControle", (Long) controle.get("id")).toJobParameters())
            .getStatus()).isEqualTo(BatchStatus.COMPLETED);
        // isEqualByComparingTo compares by value, so the scale the column returns doesn't matter.
        assertThat(dados.getJdbcTemplate().queryForObject("select vllancamento from tcelanccredito where idtcelanccredito = ?", BigDecimal.class, -B))
            .isEqualByComparingTo("50.00");

        SimamGeracaoDadosDTO movimentacao = new SimamGeracaoDadosDTO();
        // Unlike the first DTO, this one carries no dataFinal and starts the job that turns the
        // control's items into records.
        movimentacao.setTipoArquivo(TipoArquivoSimAm.IMPLANTACAO_SALDO_X_MOVIMENTACAO_MENSAL);
        movimentacao.setEntidade(ENTIDADE);
        movimentacao.setExercicio(2024L);
        simAmGeracaoDadosService.iniciarTarefa(movimentacao);

        assertThat(ultimoStatus(JobType.SIMAM_IMPLANTACAO_SALDO_MOVIMENTACAO_MENSAL)).isEqualTo(BatchStatus.COMPLETED);
        // Parcel B + 11 is the open item of 120.00 (situacaolegal 0, first when ordered by parcel
        // id), which becomes a credit launch of operation type 2 in year 2024.
        assertThat(dados.getJdbcTemplate().queryForMap("select lc.idtipooperacaocredito, lc.nranocredito, lc.vllancamento, l.valor "
            + "from tcelanccredito lc join tcedebitolanccredito l on l.idtcelanccredito = lc.idtcelanccredito where l.iddebitoparcelareceita = ?", B + 11))
            .containsEntry("idtipooperacaocredito", 2L)
            .containsEntry("nranocredito", 2024L)
            .extractingByKey("vllancamento").hasToString("120.00");
        // Parcel B + 12 is the 300.00 item already in dívida ativa, which becomes an inscription.
        // Its law act code is "7" followed by the entidade, 79102, the same value SimAmDados puts
        // in for {A}.
        assertThat(dados.getJdbcTemplate().queryForMap("select i.idtipooperacaocredito, i.nranodivida, i.vlinscricao, i.cdcontroleleiato "
            + "from tceinsccreditoda i join tcedebitoinsccreditoda l on l.idtceinsccreditoda = i.idtceinsccreditoda "
            + "where l.iddebitoparcelareceitaorigem = ?", B + 12))
            .containsEntry("idtipooperacaocredito", 2L)
            .containsEntry("nranodivida", 2024L)
            .containsEntry("cdcontroleleiato", Long.parseLong("7" + ENTIDADE))
            .extractingByKey("vlinscricao").hasToString("300.00");
    }

    /**
     * getJobInstances with start 0 and count 1 takes the newest instance of the job name, and the
     * status comes from the first execution listed for it. orElseThrow fails the test with
     * NoSuchElementException when the job never ran.
     */
    private BatchStatus ultimoStatus(JobType jobType) {
        return jobExplorer.getJobInstances(jobType.getTipo(), 0, 1).stream()
            .flatMap(instancia -> jobExplorer.getJobExecutions(instancia).stream())
            .findFirst()
            .orElseThrow()
            .getStatus();
    }
}
