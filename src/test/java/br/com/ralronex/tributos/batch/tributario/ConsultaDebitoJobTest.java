package br.com.ralronex.tributos.batch.tributario;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDTO;
import br.com.ralronex.tributos.service.ConsultaDebitoBatchService;
import br.com.ralronex.tributos.service.batch.ConsultaDebitoJobStarter;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.PageRequest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

/**
 * B3: the debt query started by its starter writes an item per tributo of each parcela of the
 * constituted debts matching the filter; the read side sums them.
 */
@SpringBootTest
@ActiveProfiles("test")
class ConsultaDebitoJobTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private ConsultaDebitoJobStarter consultaDebitoJobStarter;

    @Autowired
    private ConsultaDebitoBatchService consultaDebitoBatchService;

    @Autowired
    private JobRepository jobRepository;

    @Autowired
    private ObjectMapper objectMapper;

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
    void consultaGravaOsItensDosDebitosDoFiltro() throws Exception {
        LocalDate vencimento = LocalDate.now().plusDays(10);
        Long debito = dados.debitoConstituido(vencimento, new BigDecimal("100.00"), new BigDecimal("50.00"));
        dados.debitoConstituido(vencimento, new BigDecimal("0.00"));
        jdbc.update("update tribdebito set constituido = 'N' where iddebito = ?", dados.debitoConstituido(vencimento, new BigDecimal("7.00")));

        FiltroConsultaDebitoDTO filtro = new FiltroConsultaDebitoDTO();
        filtro.setCadastroGeral(dados.cadastroGeral);
        filtro.setDataReferencia(LocalDate.now());
        filtro.setCalcularAcrescimos(Boolean.TRUE);
        JobExecution execucao = consultaDebitoJobStarter.startJob(filtro);

        assertThat(execucao.getStatus()).isEqualTo(BatchStatus.COMPLETED);
        Long idConsulta = execucao.getJobParameters().getLong("idConsulta");
        assertThat(jdbc.queryForObject("select idjob from tribconsultadebito where id = ?", Long.class, idConsulta)).isEqualTo(execucao.getId());
        List<Map<String, Object>> itens = jdbc.queryForList("select iddebito, parcela, valor, valorliquido from tribconsultadebitoitem "
                + "where idconsulta = ? order by parcela", idConsulta);
        assertThat(itens).extracting(item -> item.get("iddebito") + "/" + item.get("parcela") + ":" + item.get("valor") + ":" + item.get("valorliquido"))
                .containsExactly(debito + "/1:100.00:100.00", debito + "/2:50.00:50.00");

        var resumo = consultaDebitoBatchService.getResumo(idConsulta);
        assertThat(resumo.getQuantidadeDebitos()).isEqualTo(1L);
        assertThat(resumo.getValorLiquido()).isEqualByComparingTo("150.00");
        assertThat(consultaDebitoBatchService.getDebitos(idConsulta, "SALDO_ANALITICO_CONTRIBUINTE_PRIMEIRA_CARGA", PageRequest.of(0, 10))
                .getContent()).singleElement().satisfies(linha -> assertThat(linha.getValor()).isEqualByComparingTo("150.00"));
        assertThat(consultaDebitoBatchService.getFiltro(idConsulta).getCadastroGeral()).isEqualTo(dados.cadastroGeral);
    }

    @Test
    void consultaComOMesmoFiltroEmExecucaoERecusada() throws Exception {
        FiltroConsultaDebitoDTO filtro = new FiltroConsultaDebitoDTO();
        filtro.setCadastroGeral(dados.cadastroGeral);
        JobExecution emExecucao = jobRepository.createJobExecution(JobType.CONSULTA_DEBITO.getTipo(), new JobParametersBuilder()
                .addString("filtro", objectMapper.writeValueAsString(filtro)).addDate("data", new Date()).toJobParameters());
        emExecucao.setStartTime(new Date());
        emExecucao.setStatus(BatchStatus.STARTED);
        jobRepository.update(emExecucao);
        try {
            assertThatThrownBy(() -> consultaDebitoJobStarter.startJob(filtro))
                    .isInstanceOf(EloValidationException.class)
                    .hasMessage("Já existe uma job com este parâmetro informado.");
        } finally {
            emExecucao.setStatus(BatchStatus.ABANDONED);
            emExecucao.setEndTime(new Date());
            jobRepository.update(emExecucao);
        }
    }
}
