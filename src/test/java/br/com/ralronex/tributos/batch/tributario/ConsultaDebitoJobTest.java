/*
 * Checks the debt query batch from end to end. A POST to /api/consulta-debitos answers 202 with
 * the query id, and the test expects the linked job execution to be COMPLETED by the time that
 * call returns, so it reads the written items at once. The resumo, debitos and filtro endpoints
 * are then read for the same query. Another test asks only for the first-load grouping and checks
 * the flags the stored filter gains from it. The last test saves a STARTED execution with the same
 * filter straight into the JobRepository and expects the starter to refuse a second one.
 */
package br.com.ralronex.tributos.batch.tributario;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.devtoken.DevToken;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDTO;
import br.com.ralronex.tributos.service.batch.ConsultaDebitoJobStarter;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

/**
 * B3: the debt query started through its endpoint writes an item per tributo of each parcela of the
 * constituted debts matching the filter; the read side sums them.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class ConsultaDebitoJobTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private ConsultaDebitoJobStarter consultaDebitoJobStarter;

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JobRepository jobRepository;

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * A new test data builder for each test, made in preparar; its cadastroGeral is the filter
     * that every request posts.
     */
    private JobsTributarioDados dados;

    @BeforeEach
    void preparar() {
        dados = new JobsTributarioDados(jdbc);
    }

    @Test
    void consultaGravaOsItensDosDebitosDoFiltro() throws Exception {
        // Ten days ahead of today; for these parcelas the checks below expect valor and
        // valorliquido to be equal.
        LocalDate vencimento = LocalDate.now().plusDays(10);
        // A constituted debt with two parcelas, 100.00 and 50.00; its id is the only one expected
        // among the items.
        Long debito = dados.debitoConstituido(vencimento, new BigDecimal("100.00"), new BigDecimal("50.00"));
        // A debt whose single parcela is 0.00; the exact item list below shows that it writes no
        // item.
        dados.debitoConstituido(vencimento, new BigDecimal("0.00"));
        // A third debt is marked not constituted ('N'), so the query must leave its 7.00 parcela
        // out.
        jdbc.update("update tribdebito set constituido = 'N' where iddebito = ?", dados.debitoConstituido(vencimento, new BigDecimal("7.00")));

        // A token minted for a random user id; every request in the test sends this same header.
        String bearer = "Bearer " + DevToken.mint(UUID.randomUUID().toString(), "joao", "1234");
        // The body filters by the data's cadastroGeral, uses today as the reference date and turns
        // on acréscimos; the response body is the bare query id, parsed as a Long.
        Long idConsulta = Long.valueOf(mockMvc.perform(post("/api/consulta-debitos").header(HttpHeaders.AUTHORIZATION, bearer)
                        .contentType(MediaType.APPLICATION_JSON)
                        .content("{\"cadastroGeral\":" + dados.cadastroGeral + ",\"dataReferencia\":\"" + LocalDate.now() + "\",\"calcularAcrescimos\":true}"))
                .andExpect(status().isAccepted()).andReturn().getResponse().getContentAsString());

        // The query row points to its batch job execution through idjob.
        Long idJob = jdbc.queryForObject("select idjob from tribconsultadebito where id = ?", Long.class, idConsulta);
        assertThat(jdbc.queryForObject("select status from trib_job_execution where job_execution_id = ?", String.class, idJob)).isEqualTo("COMPLETED");
        // Ordered by parcela, so the expected list is parcela 1 and then parcela 2.
        List<Map<String, Object>> itens = jdbc.queryForList("select iddebito, parcela, valor, valorliquido from tribconsultadebitoitem "
                + "where idconsulta = ? order by parcela", idConsulta);
        // Each item is flattened to id/parcela:valor:valorliquido, for example
        // debito/1:100.00:100.00; containsExactly also proves that the 0.00 debt and the
        // unconstituted debt wrote nothing.
        assertThat(itens).extracting(item -> item.get("iddebito") + "/" + item.get("parcela") + ":" + item.get("valor") + ":" + item.get("valorliquido"))
                .containsExactly(debito + "/1:100.00:100.00", debito + "/2:50.00:50.00");

        // The summary counts one debt and gives the net value as 100.00 + 50.00 = 150.0.
        mockMvc.perform(get("/api/consulta-debitos/" + idConsulta + "/resumo").header(HttpHeaders.AUTHORIZATION, bearer))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.quantidadeDebitos").value(1))
                .andExpect(jsonPath("$.valorLiquido").value(150.0));
        // Grouped as the contributor's analytic balance first load, the two parcelas come back as
        // a single row of 150.0.
        mockMvc.perform(get("/api/consulta-debitos/" + idConsulta + "/debitos").header(HttpHeaders.AUTHORIZATION, bearer)
                        .param("tipoAgrupamento", "SALDO_ANALITICO_CONTRIBUINTE_PRIMEIRA_CARGA").param("size", "10"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.content.length()").value(1))
                .andExpect(jsonPath("$.content[0].valor").value(150.0));
        // The stored filter is served back and carries the posted cadastroGeral.
        mockMvc.perform(get("/api/consulta-debitos/" + idConsulta + "/filtro").header(HttpHeaders.AUTHORIZATION, bearer))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.cadastroGeral").value(dados.cadastroGeral));
    }

    /**
     * The request sets only tipoAgrupamento SALDO_ANALITICO_CONTRIBUINTE_PRIMEIRA_CARGA and no
     * calcularAcrescimos, yet the stored filter comes back with calcularAcrescimos and
     * somenteParcelasEmAberto both true, so this grouping is what sets them.
     */
    @Test
    void primeiraCargaDoSaldoAnaliticoCalculaAcrescimosSoDasParcelasEmAberto() throws Exception {
        String bearer = "Bearer " + DevToken.mint(UUID.randomUUID().toString(), "joao", "1234");
        Long idConsulta = Long.valueOf(mockMvc.perform(post("/api/consulta-debitos").header(HttpHeaders.AUTHORIZATION, bearer)
                        .contentType(MediaType.APPLICATION_JSON)
                        .content("{\"cadastroGeral\":" + dados.cadastroGeral + ",\"dataReferencia\":\"" + LocalDate.now()
                                + "\",\"tipoAgrupamento\":\"SALDO_ANALITICO_CONTRIBUINTE_PRIMEIRA_CARGA\"}"))
                .andExpect(status().isAccepted()).andReturn().getResponse().getContentAsString());
        mockMvc.perform(get("/api/consulta-debitos/" + idConsulta + "/filtro").header(HttpHeaders.AUTHORIZATION, bearer))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.calcularAcrescimos").value(true))
                .andExpect(jsonPath("$.somenteParcelasEmAberto").value(true));
    }

    @Test
    void consultaComOMesmoFiltroEmExecucaoERecusada() throws Exception {
        // Only cadastroGeral is set; its JSON becomes the job parameter that startJob must see as
        // already running.
        FiltroConsultaDebitoDTO filtro = new FiltroConsultaDebitoDTO();
        filtro.setCadastroGeral(dados.cadastroGeral);
        // Creates an execution of the CONSULTA_DEBITO job in the repository with that filter and a
        // date, without running it.
        JobExecution emExecucao = jobRepository.createJobExecution(JobType.CONSULTA_DEBITO.getTipo(), new JobParametersBuilder()
                .addString("filtro", objectMapper.writeValueAsString(filtro)).addDate("data", new Date()).toJobParameters());
        // With a start time and STARTED status saved, the repository sees a running job for this
        // filter.
        emExecucao.setStartTime(new Date());
        emExecucao.setStatus(BatchStatus.STARTED);
        jobRepository.update(emExecucao);
        try {
            assertThatThrownBy(() -> consultaDebitoJobStarter.startJob(filtro))
                    .isInstanceOf(EloValidationException.class)
                    .hasMessage("Já existe uma job com este parâmetro informado.");
        } finally {
            // Set to ABANDONED with an end time in finally, so the execution is not left running
            // for later tests even when the assertion fails.
            emExecucao.setStatus(BatchStatus.ABANDONED);
            emExecucao.setEndTime(new Date());
            jobRepository.update(emExecucao);
        }
    }
}
