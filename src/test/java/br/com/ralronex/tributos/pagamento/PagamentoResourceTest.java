/*
 * Checks the payment read routes on one 80.00 boleto, due in five days, which is paid in the
 * @BeforeEach method through PagamentoLoteManualService as a manual lot for the fixture's convênio
 * and exercício. The payment number is then read back from tribpagamentobloqueto. Together with
 * the entidade and exercício it makes up the composite id the routes take. Each test runs in a
 * transaction that is rolled back afterwards.
 */
package br.com.ralronex.tributos.pagamento;

import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.devtoken.DevToken;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteManualDTO;
import br.com.ralronex.tributos.service.PagamentoLoteManualService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.transaction.annotation.Transactional;

/**
 * Payments: the inherited read routes with composite ids (R7), the filtered search and the summary
 * (R8). Each test pays one boleto through a manual lot.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
@Transactional
class PagamentoResourceTest {

    private static final String PAGAMENTOS = "/api/pagamentos";

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private PagamentoLoteManualService pagamentoLoteManualService;

    private PagamentoTestData dados;

    private PagamentoTestData.Debito debito;

    /**
     * Number the lot service gave the payment; it is the third part of the composite id.
     */
    private Long pagamento;

    private String bearer;

    @BeforeEach
    void pagarUmBoleto() throws Exception {
        dados = new PagamentoTestData(jdbc);
        bearer = "Bearer " + DevToken.mint(UUID.randomUUID().toString(), "joao", "1234");
        // A single debt of 80.00 with a boleto for its whole value, so a full payment of the
        // boleto shows valorPago 80.0.
        debito = dados.debitoComBoleto(new BigDecimal("80.00"), LocalDate.now().plusDays(5));
        PagamentoLoteManualDTO lote = new PagamentoLoteManualDTO();
        lote.setConvenio(dados.convenio);
        lote.setExercicio(dados.exercicio);
        lote.setDataMovimento(LocalDate.now());
        lote.getBoletos().add(debito.boleto);
        // The lot holds just this boleto, and the movement date is today.
        pagamentoLoteManualService.salvarPagamentoLote(lote);
        // The payment number is found through the boleto–payment link table, keyed by the boleto
        // id.
        pagamento = jdbc.queryForObject("select pagamento from tribpagamentobloqueto where idbloqueto = ?", Long.class, debito.boleto);
    }

    @Test
    void lePagamentosPeloIdComposto() throws Exception {
        // The read route takes the composite id as entidade, exercício and pagamento joined by
        // hyphens in one path segment.
        mockMvc.perform(get(String.format("%s/%d-%d-%d", PAGAMENTOS, dados.entidade, dados.exercicio, pagamento))
                .header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.id.pagamento").value(pagamento))
            .andExpect(jsonPath("$.valorPago").value(80.0));
        // The search expression joins two conditions with ';', and both must hold for the single
        // result.
        mockMvc.perform(get(PAGAMENTOS).param("search", String.format("id.pagamento==%d;id.exercicioPagamento==%d", pagamento, dados.exercicio))
                .header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.content", hasSize(1)));
        // A fresh sequence value as the payment number matches no payment, so the route answers
        // 404.
        mockMvc.perform(get(String.format("%s/%d-%d-%d", PAGAMENTOS, dados.entidade, dados.exercicio, dados.id()))
                .header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isNotFound());
        // A path segment that is not three hyphen-joined numbers is rejected with 400 rather than
        // 404.
        mockMvc.perform(get(PAGAMENTOS + "/pagamento-1").header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isBadRequest());
    }

    @Test
    void buscaPagamentosPorFiltroEResumeUmPagamento() throws Exception {
        // The filter combines nossoNumero and cadastro; nomePessoa comes from the pessoa row the
        // fixture inserted.
        mockMvc.perform(post(PAGAMENTOS + "/search").header(HttpHeaders.AUTHORIZATION, bearer).contentType(MediaType.APPLICATION_JSON)
                .content(String.format("{\"nossoNumero\":\"%s\",\"tipoCadastro\":2,\"cadastroGeral\":%d}", debito.nossoNumero, dados.cadastroGeral)))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.content", hasSize(1)))
            .andExpect(jsonPath("$.content[0].pagamento").value(pagamento))
            .andExpect(jsonPath("$.content[0].nomePessoa").value("Contribuinte de teste"));

        // The summary route takes the three key parts as separate path segments, unlike the read
        // route, and lists the one parcel receita paid, with its full 80.00.
        mockMvc.perform(get(String.format("%s/resumo/%d/%d/%d", PAGAMENTOS, dados.entidade, dados.exercicio, pagamento))
                .header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.nossoNumero").value(debito.nossoNumero))
            .andExpect(jsonPath("$.valorPago").value(80.0))
            .andExpect(jsonPath("$.debitos", hasSize(1)))
            .andExpect(jsonPath("$.debitos[0].idDebitoParcelaReceita").value(debito.idParcelaTributo))
            .andExpect(jsonPath("$.debitos[0].valorPago").value(80.0));
    }
}
