/*
 * Drives the payment-lot endpoints over MockMvc, with a bearer token minted by DevToken for a
 * random user. The class runs without a test transaction, so the rows PagamentoTestData inserts
 * are visible to the batch job and to the notifications. Each test builds a CNAB 240 return file
 * for the seeded boletos, imports it, and reads the lot number from the JSON answer. It then
 * verifies or writes off that lot through paths built by caminho. Results are checked directly
 * with SQL on the lot, job, payment, detail and notification rows.
 */
package br.com.ralronex.tributos.pagamento;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.asyncDispatch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.devtoken.DevToken;
import br.com.ralronex.tributos.domain.JobType;

import com.jayway.jsonpath.JsonPath;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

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
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;

/**
 * The write-off of a bank return file: import (R15), verification (R16) and the batch job B1 started
 * by R18, with the checks the starter makes and the inconsistencies the verification reports. The
 * test profile runs async tasks and jobs on the calling thread.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class BaixaAutomaticaLoteTest {

    /**
     * Base path; caminho appends the entidade/exercicio/lote segments to it.
     */
    private static final String LOTES = "/api/pagamento-lotes";

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private JobRepository jobRepository;

    private PagamentoTestData dados;

    /**
     * The same header goes on every request, and the random user in it is also the user the
     * verification notifications are filed under.
     */
    private String bearer;

    private String usuario;

    /**
     * JUnit builds a new instance for each test method, so this date is fixed once per test and
     * shared by the file, the due dates and the import parameters.
     */
    private final LocalDate hoje = LocalDate.now();

    @BeforeEach
    void preparar() throws Exception {
        dados = new PagamentoTestData(jdbc);
        usuario = UUID.randomUUID().toString();
        bearer = "Bearer " + DevToken.mint(usuario, "joao", "1234");
    }

    @Test
    void importaVerificaEBaixaOLoteDeArquivoRetorno() throws Exception {
        PagamentoTestData.Debito debito = dados.debitoComBoleto(new BigDecimal("100.00"), hoje.plusDays(10));

        // The return file has one detail line paying this boleto's nosso número with exactly the
        // amount due.
        String importado = importar(PagamentoTestData.retornoCnab240(hoje, debito.nossoNumero, new BigDecimal("100.00")));
        assertThat((Integer) JsonPath.read(importado, "$.quantidadeRegistros")).isEqualTo(1);
        // Read as Number because JsonPath may give back an Integer or a Long depending on the size
        // of the value.
        Long lote = ((Number) JsonPath.read(importado, "$.lote")).longValue();

        // Verification runs before the write-off, and a full payment must leave no inconsistency.
        verificar(lote);
        mockMvc.perform(get(caminho(lote, "/baixa-automatica-lote/%d/%d/%d")).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.quantidadeInconsistencias").value(0));

        mockMvc.perform(post(caminho(lote, "/%d/%d/%d/baixar")).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk());

        assertThat(jdbc.queryForObject("select situacao from tribpagamentolote where entidade = ? and exercicio = ? and lote = ?",
                String.class, dados.entidade, dados.exercicio, lote)).isEqualTo("FECHADO");
        // The lot row keeps its job execution id in idjob, which joins to the batch tables stored
        // with the trib_ prefix.
        assertThat(jdbc.queryForObject("select j.status from tribpagamentolote l join trib_job_execution j on j.job_execution_id = l.idjob "
                + "where l.entidade = ? and l.exercicio = ? and l.lote = ?", String.class, dados.entidade, dados.exercicio, lote))
            .isEqualTo(BatchStatus.COMPLETED.name());
        assertThat(jdbc.queryForObject("select p.valorpago from tribpagamento p join tribpagamentobloqueto pb on pb.entidade = p.entidade "
                + "and pb.exerciciopagamento = p.exerciciopagamento and pb.pagamento = p.pagamento where pb.idbloqueto = ?",
                BigDecimal.class, debito.boleto)).isEqualByComparingTo("100.00");
        assertThat(jdbc.queryForObject("select situacao from tribbaixaautomaticadetalhe where entidade = ? and exercicio = ? and lote = ?",
                String.class, dados.entidade, dados.exercicio, lote)).isEqualTo("BAIXADO");
        assertThat(dados.situacaoParcela(debito)).isEqualTo("PAGO");

        // Verifying again after the write-off leaves exactly two notifications for this user
        // across both runs: one that finished and one that reported an error. Only the first 14
        // characters are compared, so the rest of each title can vary.
        verificar(lote);
        assertThat(jdbc.queryForList("select titulo from stub_notificacao where usuario = cast(? as uuid) and titulo like ?", String.class,
                usuario, "%verificação do Pagamento em Lote da tarefa%"))
            .extracting(titulo -> titulo.substring(0, 14)).containsExactlyInAnyOrder("Finalizada com", "Ocorreu um err");
    }

    @Test
    void oInicioDaBaixaRecusaLoteEmProcessamentoFechadoOuSemTipoDeArquivo() throws Exception {
        PagamentoTestData.Debito debito = dados.debitoComBoleto(new BigDecimal("10.00"), hoje.plusDays(10));
        Long lote = ((Number) JsonPath.read(importar(PagamentoTestData.retornoCnab240(hoje, debito.nossoNumero, new BigDecimal("10.00"))),
                "$.lote")).longValue();

        // Registers an execution of the write-off job with the same entidade, exercicio and lote
        // parameters, marked STARTED. The starter then sees this lot as already being processed.
        JobExecution emExecucao = jobRepository.createJobExecution(JobType.BAIXA_AUTOMATICA.getTipo(), new JobParametersBuilder()
                .addLong("entidade", dados.entidade).addLong("exercicio", dados.exercicio).addLong("lote", lote).toJobParameters());
        emExecucao.setStartTime(new Date());
        emExecucao.setStatus(BatchStatus.STARTED);
        jobRepository.update(emExecucao);
        try {
            mockMvc.perform(post(caminho(lote, "/%d/%d/%d/baixar")).header(HttpHeaders.AUTHORIZATION, bearer))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.message").value("Este lote já se encontra em processamento."));
        } finally {
            // Runs even if the assertion fails: the execution is marked ABANDONED with an end
            // time, so it no longer shows as running for these parameters.
            emExecucao.setStatus(BatchStatus.ABANDONED);
            emExecucao.setEndTime(new Date());
            jobRepository.update(emExecucao);
        }

        // Without a file type the starter refuses the lot.
        jdbc.update("update tribpagamentolote set tipoarquivo = null where entidade = ? and exercicio = ? and lote = ?",
                dados.entidade, dados.exercicio, lote);
        mockMvc.perform(post(caminho(lote, "/%d/%d/%d/baixar")).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message", containsString("não possui tipo de arquivo de retorno")));

        // The file type is still null here, yet the message is about the closed lot, so the closed
        // check comes before the file-type check.
        jdbc.update("update tribpagamentolote set situacao = 'FECHADO' where entidade = ? and exercicio = ? and lote = ?",
                dados.entidade, dados.exercicio, lote);
        mockMvc.perform(post(caminho(lote, "/%d/%d/%d/baixar")).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message", containsString("está fechado")));
    }

    @Test
    void aVerificacaoClassificaCadaLinhaDoLote() throws Exception {
        // Three debits of 100.00 each. They are paid 110.00 (over), 90.00 (under), and 100.00 on a
        // boleto that loses its debt links.
        PagamentoTestData.Debito pagoAMaior = dados.debitoComBoleto(new BigDecimal("100.00"), hoje.plusDays(10));
        PagamentoTestData.Debito pagoAMenor = dados.debitoComBoleto(new BigDecimal("100.00"), hoje.plusDays(10));
        PagamentoTestData.Debito semDebitos = dados.debitoComBoleto(new BigDecimal("100.00"), hoje.plusDays(10));
        // Removing the boleto-to-debit links leaves this boleto with no debits to write off.
        jdbc.update("delete from tribbloquetodebito where bloqueto = ? and exercicio = ?", semDebitos.boleto, dados.exercicio);
        // A fresh id with a leading 9 gives a nosso número that matches none of the seeded
        // boletos.
        String desconhecido = "9" + dados.id();

        Long lote = ((Number) JsonPath.read(importar(PagamentoTestData.retornoCnab240(hoje,
                pagoAMaior.nossoNumero, new BigDecimal("110.00"),
                pagoAMenor.nossoNumero, new BigDecimal("90.00"),
                semDebitos.nossoNumero, new BigDecimal("100.00"),
                desconhecido, new BigDecimal("5.00"))), "$.lote")).longValue();
        verificar(lote);

        // Maps each nosso número to "situacao tipomensagem". Collectors.toMap throws on a repeated
        // key, so each line of the lot must appear once.
        Map<String, String> situacoes = jdbc.queryForList("select nossonumero, situacao || ' ' || tipomensagem as s from tribbaixaautomaticadetalhe "
                + "where entidade = ? and exercicio = ? and lote = ?", dados.entidade, dados.exercicio, lote).stream()
            .collect(Collectors.toMap(l -> (String) l.get("nossonumero"), l -> (String) l.get("s")));
        // Only the overpayment stays VALIDADO; the underpayment, the boleto without debits and the
        // unknown nosso número are INCONSISTENTE, each with its own message type.
        assertThat(situacoes).containsEntry(pagoAMaior.nossoNumero, "VALIDADO 3")
            .containsEntry(pagoAMenor.nossoNumero, "INCONSISTENTE 4")
            .containsEntry(semDebitos.nossoNumero, "INCONSISTENTE 7")
            .containsEntry(desconhecido, "INCONSISTENTE 6");
        // The overpaid amount is stored on the detail row: 110.00 paid minus 100.00 due gives
        // 10.00.
        List<BigDecimal> diferenca = jdbc.queryForList("select valorpagoamaior from tribbaixaautomaticadetalhe where entidade = ? "
                + "and exercicio = ? and lote = ? and nossonumero = ?", BigDecimal.class, dados.entidade, dados.exercicio, lote, pagoAMaior.nossoNumero);
        assertThat(diferenca).singleElement().satisfies(valor -> assertThat(valor).isEqualByComparingTo("10.00"));

        // The summary counts the three inconsistent lines out of four.
        mockMvc.perform(get(caminho(lote, "/baixa-automatica-lote/%d/%d/%d")).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(jsonPath("$.quantidadeInconsistencias").value(3))
            .andExpect(jsonPath("$.possuiInconsistencias").value(true));
    }

    /**
     * Uploads the file as the multipart part named "file" for the seeded convênio, as a CNAB file
     * moved today, and returns the JSON body of the answer.
     */
    private String importar(byte[] arquivo) throws Exception {
        return mockMvc.perform(multipart(LOTES + "/importar-arquivo-retorno")
                .file(new MockMultipartFile("file", "retorno.ret", "text/plain", arquivo))
                .param("convenio", String.valueOf(dados.convenio))
                .param("tipoArquivo", "CNAB")
                .param("dataMovimento", hoje.toString())
                .param("nomeArquivo", "retorno.ret")
                .header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andReturn().getResponse().getContentAsString();
    }

    private void verificar(Long lote) throws Exception {
        // The verification endpoint answers asynchronously. The async dispatch completes the
        // request and checks for 200, so the verification has run by the time this method returns.
        MvcResult inicio = mockMvc.perform(post(caminho(lote, "/%d/%d/%d/verificar")).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(request().asyncStarted())
            .andReturn();
        mockMvc.perform(asyncDispatch(inicio)).andExpect(status().isOk());
    }

    private String caminho(Long lote, String formato) {
        // Fills the three %d in order with entidade, exercicio and lote; for example, 1, 7 and 3
        // with "/%d/%d/%d/baixar" give "/api/pagamento-lotes/1/7/3/baixar".
        return LOTES + String.format(formato, dados.entidade, dados.exercicio, lote);
    }
}
