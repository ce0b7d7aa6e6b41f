/*
 * Launches single SIM-AM jobs by name through JobLauncher, using month parameters built by
 * executar rather than going through the service. One test checks October reversals against the
 * launches, updates and collections formed in September. Another checks a deduction job that fails
 * on a different fundamento, and a third checks that two entidades sharing a period keep their own
 * deduction values. Each test creates its own SimAmDados for its entidade, which the shared
 * @AfterEach cleans up, while the second entidade of the last test is cleaned in its own finally
 * block.
 */
package br.com.ralronex.tributos.batch.simam;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.configuration.JobRegistry;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

/**
 * SIM-AM jobs launched on their own, by name: the reversals of a month against what earlier months
 * formed, and the check that fails a deduction job.
 */
@SpringBootTest
@ActiveProfiles("test")
class SimAmJobsPorNomeTest {

    @Autowired
    private DataSource dataSource;

    @Autowired
    private JobLauncher jobLauncher;

    @Autowired
    private JobRegistry jobRegistry;

    private SimAmDados dados;

    @AfterEach
    void limpar() throws Exception {
        dados.limpar();
    }

    @Test
    void estornosDoMesSaoFormadosContraOQueFoiLancadoAntes() throws Exception {
        // 9103 * 1000 = 9103000, the base from which parcels 21 and 22 are addressed.
        long b = 9103L * 1000;
        dados = new SimAmDados(dataSource, 9103L, 2025, "09", 1);
        dados.carregar("base", "estorno");
        LocalDate setembro = LocalDate.of(2025, 9, 1);
        LocalDate outubro = LocalDate.of(2025, 10, 1);

        // The September jobs must run first, because the October reversal jobs below look for what
        // these formed.
        assertThat(executar(JobType.SIMAM_LANCAMENTO_CREDITO, 9103L, setembro).getStatus()).isEqualTo(BatchStatus.COMPLETED);
        assertThat(executar(JobType.SIMAM_ATUALIZACAO_CREDITO, 9103L, setembro).getStatus()).isEqualTo(BatchStatus.COMPLETED);
        assertThat(executar(JobType.SIMAM_ARRECADACAO_CREDITO, 9103L, setembro).getStatus()).isEqualTo(BatchStatus.COMPLETED);
        // contar only returns the single long of the query, here the credit number of parcel 22's
        // launch rather than a count.
        long nrCredito = dados.contar("select lc.nrcredito from tcelanccredito lc join tcedebitolanccredito l on l.idtcelanccredito = lc.idtcelanccredito "
            + "where l.iddebitoparcelareceita = " + (b + 22));
        assertThat(dados.somar("select vllancamento from tcelanccredito where nrcredito = " + nrCredito + " and nranocredito = 2025"))
            .isEqualByComparingTo("160.00");
        // Worked number: parcel 21's collections total 94.00, which the October reversal splits
        // below into type 1 for 90.00 and type 2 for 4.00.
        assertThat(dados.somar("select sum(a.vlarrecadacao) from tcearrecadacaotipocredito a where exists (select 1 from tcepagamentoarrtipocredito l "
            + "where l.idtcearrtipocredito = a.idtcearrtipocredito and l.iddebitoparcelareceita = " + (b + 21) + ")")).isEqualByComparingTo("94.00");

        // October 1 gives a period from 2025-10-01 to 2025-10-31, which covers the cancellation of
        // the 8th and the payment reversal of the 20th.
        assertThat(executar(JobType.SIMAM_ESTORNO_LANCAMENTO_CREDITO, 9103L, outubro).getStatus()).isEqualTo(BatchStatus.COMPLETED);
        assertThat(executar(JobType.SIMAM_ESTORNO_ATUALIZACAO_CREDITO, 9103L, outubro).getStatus()).isEqualTo(BatchStatus.COMPLETED);
        assertThat(executar(JobType.SIMAM_ESTORNO_ARRECADACAO_CREDITO, 9103L, outubro).getStatus()).isEqualTo(BatchStatus.COMPLETED);

        // the launch of parcel 22, reversed by its cancellation on October 8
        assertThat(dados.getJdbcTemplate().queryForMap("select e.nrcredito, e.nranocredito, e.dtestorno, l.valor from tcelanccreditoest e "
            + "join tcedebitolanccreditoest l on l.idtcelanccreditoest = e.idtcelanccreditoest where l.iddebitoparcelareceita = " + (b + 22)))
            .containsEntry("nrcredito", nrCredito)
            .containsEntry("nranocredito", 2025L)
            .hasEntrySatisfying("dtestorno", data -> assertThat(data).hasToString("2025-10-08"))
            .hasEntrySatisfying("valor", valor -> assertThat(valor).hasToString("70.00"));
        // the interest update and the two collections of the payment reversed on October 20
        assertThat(dados.contar("select count(*) from tceatualizamonecredest e join tcepagamentoatualizamonecredest l "
            + "on l.idtceatualizamonecredest = e.idtceatualizamonecredest join tceatualizamonecred a on a.nratualizacao = e.nratualizacao "
            + "and a.nranoatualizacao = e.nranoatualizacao and a.idtipoatualizacaocredito = 2 where l.iddebitoparcelareceita = " + (b + 21)
            + " and e.vlestorno = 4.00")).isEqualTo(1);
        // Reversal rows carry only the collection number and year, so they are joined back to the
        // originals to read each collection's type.
        assertThat(dados.getJdbcTemplate().queryForList("select a.idtipoarrecadacao, l.valor from tcearrecadacaotipocreditoest e "
                + "join tcepagamentoarrtipocreditoest l on l.idtcearrtipocreditoest = e.idtcearrtipocreditoest "
                + "join tcearrecadacaotipocredito a on a.nrarrecadacao = e.nrarrecadacao and a.nranoarrecadacao = e.nranoarrecadacao "
                + "where l.iddebitoparcelareceita = " + (b + 21) + " and e.dtestorno = date '2025-10-20' order by 1"))
            .extracting(linha -> linha.get("idtipoarrecadacao") + ":" + linha.get("valor"))
            .containsExactly("1:90.00", "2:4.00");
    }

    @Test
    void deducaoSemLeiAtoFalhaOJob() throws Exception {
        // Fundamento 99, where the other tests pass 1, replaces {FUNDAMENTO} in the scripts; with
        // it, the deduction job is expected to find no law act.
        dados = new SimAmDados(dataSource, 9104L, 2025, "08", 99);
        dados.carregar("base", "movimentacao-mensal");
        LocalDate agosto = LocalDate.of(2025, 8, 1);

        assertThat(executar(JobType.SIMAM_LANCAMENTO_CREDITO, 9104L, agosto).getStatus()).isEqualTo(BatchStatus.COMPLETED);
        // The deduction job runs after the launch job for the same month, which is the order the
        // check below depends on.
        JobExecution deducao = executar(JobType.SIMAM_DEDUCAO_CREDITO_NAO_INSCRITO_EM_DA, 9104L, agosto);

        assertThat(deducao.getStatus()).isEqualTo(BatchStatus.FAILED);
        assertThat(deducao.getExitStatus().getExitCode()).isEqualTo(ExitStatus.FAILED.getExitCode());
        // The failure has to come from the law-act check, identified by this fragment of its
        // message, and not from some other error.
        assertThat(deducao.getAllFailureExceptions())
            .anySatisfy(erro -> assertThat(erro.getMessage()).contains("Lei/Ato não localizado para os Ids:"));
        // the deductions were formed by the step, without law act
        assertThat(dados.contar("select count(*) from tcededucaocredito d where d.cdcontroleleiato is null and exists (select 1 from "
            + "tcecancelamentodeducaocredito l where l.idtcededucaocredito = d.idtcededucaocredito and l.iddebitoparcelareceita = "
            + (9104L * 1000 + 2) + ")")).isEqualTo(1);
    }

    @Test
    void deducoesDeDuasEntidadesNoMesmoPeriodoFicamComOsSeusValores() throws Exception {
        // Entidades 9106 and 9107 load the same scenario for May 2025, so their rows differ only
        // in the {E}, {B} and {A} values.
        dados = new SimAmDados(dataSource, 9106L, 2025, "05", 1);
        SimAmDados outra = new SimAmDados(dataSource, 9107L, 2025, "05", 1);
        dados.carregar("base", "movimentacao-mensal");
        outra.carregar("base", "movimentacao-mensal");
        // parcel 6 of 9107 also in the dívida ativa cancellation of day 26: one deduction of two parcels
        outra.getJdbcTemplate().update("insert into tribcancelamentodebitoitem (entidade, exercicio, idcancelamento, iddebitoparcelareceita, "
            + "valor, valorjuros, valormulta, valorcorrecao, situacaolegal, motivodesconto, estornado) values (9107, 2025, 3, 9107006, 30.00, 0, 0, 0, 1, 9107001, 'N')");
        // Parcel 9107006 is B + 6 of 9107; the insert above adds its 30.00 to cancellation 3.
        LocalDate maio = LocalDate.of(2025, 5, 1);
        try {
            // All four jobs finish for 9106 before any run for 9107, so 9106's rows already exist
            // while 9107's jobs write to the same tables.
            for (long entidade : new long[] {9106L, 9107L}) {
                for (JobType job : new JobType[] {JobType.SIMAM_LANCAMENTO_CREDITO, JobType.SIMAM_DEDUCAO_CREDITO_NAO_INSCRITO_EM_DA,
                    JobType.SIMAM_INSCRICAO_DIVIDA_ATIVA, JobType.SIMAM_DEDUCAO_CREDITO_DIVIDA_ATIVA}) {
                    assertThat(executar(job, entidade, maio).getStatus()).isEqualTo(BatchStatus.COMPLETED);
                }
            }
            // 9106's deductions keep their values and motives after 9107's jobs; 9107's of two parcels holds their sum
            assertThat(dados.getJdbcTemplate().queryForList("select d.vldeducao || ' ' || d.dsmotivo from tcededucaocredito d where exists (select 1 from "
                + "tcecancelamentodeducaocredito l where l.idtcededucaocredito = d.idtcededucaocredito and l.iddebitoparcelareceita = 9106002)",
                String.class)).containsExactly("50.00 Remissão");
            // Worked number: 9106005 keeps 60.00, while 9107's deduction holds 60.00 for parcel 5
            // + 30.00 for parcel 6 = 90.00.
            assertThat(dados.getJdbcTemplate().queryForList("select d.vldeducao || ' ' || d.dsmotivo from tcededucaocreditoda d join "
                + "tcecancelamentodeducaocreditoda l on l.idtcededucaocreditoda = d.idtcededucaocreditoda where l.iddebitoparcelareceita in "
                + "(9106005, 9107005) order by l.iddebitoparcelareceita", String.class)).containsExactly("60.00 Remissão", "90.00 Remissão");
        } finally {
            // @AfterEach cleans only dados, so the second entidade is cleaned here even when an
            // assertion fails.
            outra.limpar();
        }
    }

    private JobExecution executar(JobType jobType, long entidade, LocalDate mes) throws Exception {
        // exercicio is the month's year, and dataFinal and dataReferencia are its last day, so
        // 2025-09-01 gives 2025-09-30. The nanoTime parameter makes every launch a new job
        // instance, so Spring Batch doesn't refuse a repeat of a completed one.
        return jobLauncher.run(jobRegistry.getJob(jobType.getTipo()), new JobParametersBuilder()
            .addLong("entidade", entidade)
            .addLong("exercicio", (long) mes.getYear())
            .addDate("dataInicial", DateUtils.localDateToDate(mes))
            .addDate("dataFinal", DateUtils.localDateToDate(mes.with(TemporalAdjusters.lastDayOfMonth())))
            .addDate("dataReferencia", DateUtils.localDateToDate(mes.with(TemporalAdjusters.lastDayOfMonth())))
            .addLong("execucao", System.nanoTime())
            .toJobParameters());
    }
}
