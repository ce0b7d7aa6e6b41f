/*
 * Starts the monthly movement job of July 2025 for entidade 9101 through the HTTP endpoint, then
 * checks the counts and sums it formed in each target table. It also checks that a repeat run
 * writes nothing, and that a run with substituirCargaExistente set clears the month and forms it
 * again. A second test records a running execution directly in the JobRepository and checks that
 * MovimentacaoMensalJobStarter refuses to start another one. Every read is limited to parcel ids
 * from B to B + 999, so rows of other entidades in the same tables leave the numbers unchanged.
 */
package br.com.ralronex.tributos.batch.simam;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.devtoken.DevToken;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.SimamGeracaoDadosDTO;
import br.com.ralronex.tributos.enums.TipoArquivoSimAm;
import br.com.ralronex.tributos.service.batch.simam.MovimentacaoMensalJobStarter;
import br.com.ralronex.tributos.util.DateUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.Date;
import java.util.UUID;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Monthly movement (B12) of July 2025 for entidade 9101, started through POST /api/simam/geracao-dados:
 * every step forms its records from the debts, payments, cancellations and reversals of the month.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class MovimentacaoMensalJobTest {

    private static final long ENTIDADE = 9101L;
    /**
     * With entidade 9101 this is 9101000, so every filter below covers parcel ids 9101000 to
     * 9101999.
     */
    private static final long B = ENTIDADE * 1000;
    private static final LocalDate INICIO = LocalDate.of(2025, 7, 1);
    /**
     * INICIO and FIM bound the month; they are used only by the starter test, while the endpoint
     * receives the month as competencia 7.
     */
    private static final LocalDate FIM = LocalDate.of(2025, 7, 31);

    @Autowired
    private DataSource dataSource;

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private ObjectMapper objectMapper;

    @Autowired
    private MovimentacaoMensalJobStarter movimentacaoMensalJobStarter;

    @Autowired
    private JobExplorer jobExplorer;

    @Autowired
    private JobRepository jobRepository;

    private SimAmDados dados;

    @BeforeEach
    void dados() throws Exception {
        dados = new SimAmDados(dataSource, ENTIDADE, 2025, "07", 1);
        dados.carregar("base", "movimentacao-mensal");
    }

    @AfterEach
    void limpar() throws Exception {
        dados.limpar();
    }

    @Test
    void movimentacaoMensalFormaOsRegistrosDoMesERefazQuandoSubstitui() throws Exception {
        // The first run is made without replacement; with nothing formed yet, everything the
        // scenario holds is written.
        iniciarTarefa(geracao(false));

        JobExecution execucao = ultimaExecucao();
        assertThat(execucao.getStatus()).isEqualTo(BatchStatus.COMPLETED);
        // The job runs 14 steps; adding or removing a step changes this count.
        assertThat(execucao.getStepExecutions()).hasSize(14);

        // credit launch of the four parcels of debt A, with its total
        assertThat(dados.somar(cabecalho("tcelanccredito", "idtcelanccredito", "vllancamento", "tcedebitolanccredito")))
            .isEqualByComparingTo("270.00");
        // deductions: the remission of parcel 2 and the discount of parcel 7
        assertThat(dados.somar(cabecalho("tcededucaocredito", "idtcededucaocredito", "vldeducao", "tcecancelamentodeducaocredito")))
            .isEqualByComparingTo("50.00");
        // The same deduction header table is summed twice through different link tables. The
        // cancellation link gives the 50.00 remission, and the payment link gives the 4.00
        // discount.
        assertThat(dados.somar(cabecalho("tcededucaocredito", "idtcededucaocredito", "vldeducao", "tcepagamentodeducaocredito")))
            .isEqualByComparingTo("4.00");
        // update, interest and fine received with parcel 1
        assertThat(dados.contar(contagem("tcepagamentoatualizamonecred"))).isEqualTo(3);
        // Three payment link rows point at updates whose header values sum to 10.00. Because
        // cabecalho uses exists rather than a join, a header linked to several parcels is added
        // only once.
        assertThat(dados.somar(cabecalho("tceatualizamonecred", "idtceatualizamonecred", "vlatualizacao", "tcepagamentoatualizamonecred")))
            .isEqualByComparingTo("10.00");
        // parcels 4, 5 and 6 inscribed in one dívida ativa inscription
        assertThat(dados.contar(contagemInscricao())).isEqualTo(3);
        // This also uses exists, so the single inscription linked to parcels 4, 5 and 6 adds its
        // 290.00 once, not three times.
        assertThat(dados.somar("select sum(i.vlinscricao) from tceinsccreditoda i where exists (select 1 from tcedebitoinsccreditoda l "
            + "where l.idtceinsccreditoda = i.idtceinsccreditoda and l.iddebitoparcelareceitaorigem between " + B + " and " + (B + 999) + ")"))
            .isEqualByComparingTo("290.00");
        // dívida ativa deduction (parcel 5) and update (parcel 4)
        assertThat(dados.somar(cabecalho("tcededucaocreditoda", "idtcededucaocreditoda", "vldeducao", "tcecancelamentodeducaocreditoda")))
            .isEqualByComparingTo("60.00");
        // Dívida ativa updates are summed through their own payment link table, separate from the
        // ordinary updates above.
        assertThat(dados.somar(cabecalho("tceatualizamonecredda", "idtceatualizamonecredda", "vlatualizacao", "tcepagamentoatualizamonecredda")))
            .isEqualByComparingTo("10.00");
        // collections: 110.00 + 36.00 of credits and 210.00 of dívida ativa
        assertThat(dados.contar(contagem("tcepagamentoarrtipocredito"))).isEqualTo(7);
        // Worked total: 110.00 + 36.00 of credits + 210.00 of dívida ativa = 356.00, spread over 7
        // link rows.
        assertThat(dados.somar(cabecalho("tcearrecadacaotipocredito", "idtcearrtipocredito", "vlarrecadacao", "tcepagamentoarrtipocredito")))
            .isEqualByComparingTo("356.00");
        // reversals of the month, one for each launch, deduction, update, inscription and collection they undo
        assertThat(dados.contar(contagem("tcedebitolanccreditoest"))).isEqualTo(1);
        assertThat(dados.contar(contagem("tcecancelamentodeducaocreditoest"))).isEqualTo(1);
        assertThat(dados.contar(contagem("tcepagamentoatualizamonecredest"))).isEqualTo(3);
        assertThat(dados.contar(contagem("tcedebitoinsccreditodaest"))).isEqualTo(1);
        assertThat(dados.contar(contagem("tcecancelamentodeducaocreditodaest"))).isEqualTo(1);
        assertThat(dados.contar(contagem("tcepagamentoatualizamonecreddaest"))).isEqualTo(1);
        assertThat(dados.contar(contagem("tcepagamentoarrtipocreditoest"))).isEqualTo(6);
        // Here the link rows' own valor is summed, so each of the 6 reversal links counts, giving
        // 320.00.
        assertThat(dados.somar("select sum(valor) from tcepagamentoarrtipocreditoest where iddebitoparcelareceita between " + B + " and " + (B + 999)))
            .isEqualByComparingTo("320.00");

        // a second run finds everything already formed
        iniciarTarefa(geracao(false));
        // A zero write count in every step shows the job skips what is already formed for the
        // month instead of duplicating it.
        assertThat(ultimaExecucao().getStepExecutions()).allMatch(step -> step.getWriteCount() == 0);

        // replacing the load clears the month and forms it again
        iniciarTarefa(geracao(true));
        JobExecution refeita = ultimaExecucao();
        assertThat(refeita.getStatus()).isEqualTo(BatchStatus.COMPLETED);
        // With replacement, the month is cleared and formed again, so the steps write 35 records
        // in all. The link counts match the first run: 4 launch links and 7 collection links, with
        // no leftovers from before.
        assertThat(refeita.getStepExecutions().stream().mapToInt(step -> step.getWriteCount()).sum()).isEqualTo(35);
        assertThat(dados.contar(contagem("tcedebitolanccredito"))).isEqualTo(4);
        assertThat(dados.contar(contagem("tcepagamentoarrtipocredito"))).isEqualTo(7);
    }

    @Test
    void starterRecusaMovimentacaoComOsMesmosParametrosEmExecucao() throws Exception {
        // The execution is created with the job's parameter names and this test's month, entidade
        // and exercise. It is marked STARTED with a start time below, so it looks like a run in
        // progress.
        JobExecution emExecucao = jobRepository.createJobExecution(JobType.SIMAM_MOVIMENTACAO_MENSAL.getTipo(), new JobParametersBuilder()
            .addDate("dataInicial", DateUtils.localDateToDate(INICIO))
            .addDate("dataFinal", DateUtils.localDateToDate(FIM))
            .addLong("entidade", ENTIDADE)
            .addDate("dataReferencia", new Date())
            .addLong("exercicio", 2025L)
            .toJobParameters());
        emExecucao.setStartTime(new Date());
        emExecucao.setStatus(BatchStatus.STARTED);
        jobRepository.update(emExecucao);
        try {
            // The refusal surfaces as an EloValidationException carrying this exact message text.
            assertThatThrownBy(() -> movimentacaoMensalJobStarter.startJob(INICIO, FIM, ENTIDADE, 2025L, true))
                .isInstanceOf(EloValidationException.class)
                .hasMessage("Já existe um job com estes parâmetros.");
            // refused before clearing: nothing was formed or removed
            assertThat(dados.contar(contagem("tcedebitolanccredito"))).isZero();
        } finally {
            // The finally block closes the fake execution as FAILED with an end time, so it no
            // longer counts as running once the test ends, whether or not the assertions passed.
            emExecucao.setStatus(BatchStatus.FAILED);
            emExecucao.setExitStatus(ExitStatus.FAILED);
            emExecucao.setEndTime(new Date());
            jobRepository.update(emExecucao);
        }
    }

    private void iniciarTarefa(SimamGeracaoDadosDTO geracao) throws Exception {
        // The DTO goes as JSON with a bearer token from DevToken.mint. The endpoint must answer
        // 202 Accepted, otherwise andExpect fails the test.
        mockMvc.perform(post("/api/simam/geracao-dados").contentType(MediaType.APPLICATION_JSON).content(objectMapper.writeValueAsString(geracao))
                .header(HttpHeaders.AUTHORIZATION, "Bearer " + DevToken.mint(UUID.randomUUID().toString(), "joao", "1234")))
            .andExpect(status().isAccepted());
    }

    /**
     * Always asks for competencia 7 of 2025, with substituir mapped directly to
     * substituirCargaExistente.
     */
    private SimamGeracaoDadosDTO geracao(boolean substituir) {
        SimamGeracaoDadosDTO dto = new SimamGeracaoDadosDTO();
        dto.setTipoArquivo(TipoArquivoSimAm.ARQUIVOS_DE_MOVIMENTACAO_MENSAL);
        dto.setEntidade(ENTIDADE);
        dto.setExercicio(2025L);
        dto.setCompetencia(7L);
        dto.setSubstituirCargaExistente(substituir);
        return dto;
    }

    /**
     * Same lookup as in the other job tests: the first execution listed for the newest instance,
     * failing with NoSuchElementException if the job never ran.
     */
    private JobExecution ultimaExecucao() {
        return jobExplorer.getJobInstances(JobType.SIMAM_MOVIMENTACAO_MENSAL.getTipo(), 0, 1).stream()
            .flatMap(instancia -> jobExplorer.getJobExecutions(instancia).stream())
            .findFirst()
            .orElseThrow();
    }

    private static String contagem(String tabela) {
        // Counts link rows per parcel, so a header linked to three parcels counts three times
        // here.
        return "select count(*) from " + tabela + " where iddebitoparcelareceita between " + B + " and " + (B + 999);
    }

    private static String contagemInscricao() {
        // The inscription link table names the parcel column iddebitoparcelareceitaorigem, so the
        // generic contagem doesn't fit it.
        return "select count(*) from tcedebitoinsccreditoda where iddebitoparcelareceitaorigem between " + B + " and " + (B + 999);
    }

    private static String cabecalho(String tabela, String id, String valor, String vinculo) {
        // Sums header values through a link table: exists adds each header once however many of
        // its links fall in range, and coalesce turns an empty result into 0 instead of null. Only
        // constant table and column names are spliced in.
        return "select coalesce(sum(h." + valor + "), 0) from " + tabela + " h where exists (select 1 from " + vinculo + " l where l." + id
            + " = h." + id + " and l.iddebitoparcelareceita between " + B + " and " + (B + 999) + ")";
    }
}
