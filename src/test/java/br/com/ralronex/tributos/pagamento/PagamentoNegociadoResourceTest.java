/*
 * Drives the negotiated-payment endpoints through MockMvc against three open debts that
 * PagamentoTestData creates on one cadastro of tipo 2: 100.00 due 40 days ago, 50.00 due 20 days
 * ago and 30.00 due 5 days ago. Each test first filters the open debts. It then sends the returned
 * debitos array back to the simulation, and in the last test sends the simulated array on to the
 * finalization, so each endpoint must keep accepting the JSON the one before it returns. Every
 * request carries the same bearer header, and Spring rolls the test transaction back after each
 * test.
 */
package br.com.ralronex.tributos.pagamento;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.devtoken.DevToken;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.UUID;

import javax.persistence.EntityManager;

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
 * Negotiated payments: the open debts of a cadastro (R10), the apportionment of the negotiated
 * amount (R10), the settlement (R11) and the listing and summary of what was negotiated (R9).
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
@Transactional
class PagamentoNegociadoResourceTest {

    /**
     * Base route shared by every request; the tests and helpers append the sub-route to it.
     */
    private static final String NEGOCIADO = "/api/pagamento-negociado";

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Used to flush pending JPA writes, so that the JdbcTemplate queries, which run in the same
     * test transaction, see what the endpoints changed.
     */
    @Autowired
    private EntityManager em;

    /**
     * Rebuilt in preparar for every test; its ids (cadastro, convênio, motivo) are the ones the
     * requests and the SQL checks refer to.
     */
    private PagamentoTestData dados;

    /**
     * The three debts are named by how far back they fall due (antigo 40 days, medio 20, recente
     * 5), which is the order the apportionment follows.
     */
    private PagamentoTestData.Debito antigo;

    private PagamentoTestData.Debito medio;

    private PagamentoTestData.Debito recente;

    /**
     * Built once per test from DevToken.mint with a random subject, and sent on every request.
     */
    private String bearer;

    /**
     * Read once per test instance, so the due dates made in preparar and the dataReferencia and
     * dtNegociacao sent later all use the same day.
     */
    private final LocalDate hoje = LocalDate.now();

    @BeforeEach
    void preparar() throws Exception {
        // The constructor must run first: it inserts the cadastro, dívida and convênio that every
        // debt below refers to.
        dados = new PagamentoTestData(jdbc);
        bearer = "Bearer " + DevToken.mint(UUID.randomUUID().toString(), "joao", "1234");
        // The debts are created newest first, so their sequence ids do not follow their age; the
        // oldest-first result can only come from sorting by due date, not by id.
        recente = dados.debitoComBoleto(new BigDecimal("30.00"), hoje.minusDays(5));
        antigo = dados.debitoComBoleto(new BigDecimal("100.00"), hoje.minusDays(40));
        medio = dados.debitoComBoleto(new BigDecimal("50.00"), hoje.minusDays(20));
    }

    @Test
    void filtraOsDebitosEmAbertoDoCadastro() throws Exception {
        // Expects all three debts and a valorPrincipal of 100 + 50 + 30 = 180, the sum of the
        // amounts given in preparar.
        mockMvc.perform(get(NEGOCIADO + "/filtrar-debitos-negociados").param("tipoCadastro", "2")
                .param("cadastroGeral", String.valueOf(dados.cadastroGeral)).param("dataReferencia", hoje.toString())
                .header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.debitos", hasSize(3)))
            .andExpect(jsonPath("$.valorPrincipal").value(180.0));
    }

    @Test
    void oRateioPagaOsMaisAntigosPrimeiroEDeixaOsDemaisEmAberto() throws Exception {
        // Totals are read from the filter response rather than taken from the amounts in preparar,
        // so the checks hold however the service builds valorTotal for overdue debts.
        JsonNode debitos = filtrar().get("debitos");
        BigDecimal totalAntigo = total(debitos, antigo);
        BigDecimal totalMedio = total(debitos, medio);
        BigDecimal totalRecente = total(debitos, recente);

        // Worked example with a negotiated amount of totalAntigo + 20.00. The oldest debt is paid
        // whole (TOTAL). The middle one gets the 20.00 (PARCIAL) with totalMedio − 20.00 left. The
        // newest gets nothing: its status is null and its valorAbatido is zero. The overall
        // valorAbatido equals the negotiated amount.
        JsonNode simulado = simular(totalAntigo.add(new BigDecimal("20.00")), debitos);
        JsonNode doAntigo = debito(simulado.get("debitos"), antigo);
        assertThat(doAntigo.get("status").asText()).isEqualTo("TOTAL");
        assertThat(doAntigo.get("valorAbatido").decimalValue()).isEqualByComparingTo(totalAntigo);
        JsonNode doMedio = debito(simulado.get("debitos"), medio);
        assertThat(doMedio.get("status").asText()).isEqualTo("PARCIAL");
        assertThat(doMedio.get("valorAbatido").decimalValue()).isEqualByComparingTo("20.00");
        assertThat(doMedio.get("valorRestante").decimalValue()).isEqualByComparingTo(totalMedio.subtract(new BigDecimal("20.00")));
        JsonNode doRecente = debito(simulado.get("debitos"), recente);
        assertThat(doRecente.get("status").isNull()).isTrue();
        assertThat(doRecente.get("valorAbatido").decimalValue()).isZero();
        assertThat(simulado.get("valorAbatido").decimalValue()).isEqualByComparingTo(totalAntigo.add(new BigDecimal("20.00")));

        // A zero amount is refused with a 400 whose message contains "maior que zero"; simular is
        // not used here because it expects 200.
        mockMvc.perform(post(NEGOCIADO + "/simular-debitos-negociados").header(HttpHeaders.AUTHORIZATION, bearer)
                .contentType(MediaType.APPLICATION_JSON).content(simulacao(BigDecimal.ZERO, debitos)))
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message", containsString("maior que zero")));
        // One cent above the sum of all three totals is refused with the "maior que o total dos
        // débitos" message.
        mockMvc.perform(post(NEGOCIADO + "/simular-debitos-negociados").header(HttpHeaders.AUTHORIZATION, bearer)
                .contentType(MediaType.APPLICATION_JSON)
                .content(simulacao(totalAntigo.add(totalMedio).add(totalRecente).add(new BigDecimal("0.01")), debitos)))
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message", containsString("maior que o total dos débitos")));
    }

    @Test
    void finalizaANegociacaoPagandoOsAbatidosEDividindoOParcial() throws Exception {
        JsonNode debitos = filtrar().get("debitos");
        BigDecimal totalAntigo = total(debitos, antigo);
        BigDecimal totalMedio = total(debitos, medio);
        // Same amount as the apportionment test, so the simulated array holds one TOTAL, one
        // PARCIAL and one untouched debt.
        BigDecimal negociado = totalAntigo.add(new BigDecimal("20.00"));
        JsonNode simulado = simular(negociado, debitos);

        // The request is built by hand from three parts: dadosPagamento with the convênio and a
        // motivo whose tipoDeducao is 1 (a row PagamentoTestData makes sure exists),
        // filtroPagamentoNegociada repeating the filter, and the simulated debitos passed on
        // unchanged.
        ObjectNode parametros = objectMapper.createObjectNode();
        // Jackson's set returns a generic JsonNode subtype, so the explicit ObjectNode type
        // argument keeps the chain typed and lets .set("motivo") follow.
        parametros.putObject("dadosPagamento").put("dataCredito", hoje.toString()).put("dtNegociacao", hoje.toString())
            .put("usuario", "joao").put("valorNegociado", negociado)
            .<ObjectNode>set("convenio", objectMapper.createObjectNode().put("id", dados.convenio))
            .set("motivo", objectMapper.createObjectNode().put("id", dados.motivoDeducao)
                .set("tipoDeducao", objectMapper.createObjectNode().put("id", 1)));
        parametros.putObject("filtroPagamentoNegociada").put("tipoCadastro", 2).put("cadastroGeral", dados.cadastroGeral)
            .put("dataReferencia", hoje.toString());
        parametros.set("debitos", simulado.get("debitos"));

        // Expected result: 20.00 written off from the partial debt, a new debt for the rest
        // (totalMedio − 20.00), and a single boleto of type AGRUPADO for the payment that was
        // generated.
        String resposta = mockMvc.perform(post(NEGOCIADO + "/finalizar-simulacao").header(HttpHeaders.AUTHORIZATION, bearer)
                .contentType(MediaType.APPLICATION_JSON).content(parametros.toString()))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.valorDebitoBaixado").value(20.0))
            .andExpect(jsonPath("$.valorDebitoNovo").value(totalMedio.subtract(new BigDecimal("20.00")).doubleValue()))
            .andExpect(jsonPath("$.pagamentoGerado.pagamentoBoleto.boleto.tipoBloqueto").value("AGRUPADO"))
            .andReturn().getResponse().getContentAsString();
        // The negotiation id is used by the paid-amount query and by the listing and summary
        // routes below.
        long id = objectMapper.readTree(resposta).get("id").asLong();
        em.flush();

        // After finalizing, the oldest parcel is PAGO, the newest stays ABERTO, and the middle one
        // is CANCELADO, with a cancellation item of positive value on its parcel receita.
        assertThat(dados.situacaoParcela(antigo)).isEqualTo("PAGO");
        assertThat(dados.situacaoParcela(recente)).isEqualTo("ABERTO");
        assertThat(dados.situacaoParcela(medio)).isEqualTo("CANCELADO");
        assertThat(jdbc.queryForObject("select ci.valor from tribcancelamentodebitoitem ci where ci.iddebitoparcelareceita = ?",
                BigDecimal.class, medio.idParcelaTributo)).isPositive();
        // The generated payment is reached through its three-part key (entidade, exercício,
        // number) stored on the negotiation, and must be for exactly the negotiated amount.
        assertThat(jdbc.queryForObject("select p.valorpago from tribpgtonegociado n join tribpagamento p on p.entidade = n.entidadepagamentogerado "
                + "and p.exerciciopagamento = n.exerciciopagamentogerado and p.pagamento = n.pagamentogerado where n.pgtonegociado = ?",
                BigDecimal.class, id)).isEqualByComparingTo(negociado);

        // The listing filters with the search expression id==<id> and must return this negotiation
        // alone, with cadastroGeral serialized as a string.
        mockMvc.perform(get(NEGOCIADO).param("search", "id==" + id).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.content", hasSize(1)))
            .andExpect(jsonPath("$.content[0].cadastroGeral").value(String.valueOf(dados.cadastroGeral)));
        // The summary lists the three origin debts and one new debt whose value is the remainder
        // of the middle debt.
        mockMvc.perform(get(NEGOCIADO + "/" + id + "/resumo").header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.debitosOrigem", hasSize(3)))
            .andExpect(jsonPath("$.debitosNovos", hasSize(1)))
            .andExpect(jsonPath("$.debitosNovos[0].valor").value(totalMedio.subtract(new BigDecimal("20.00")).doubleValue()));
        // A fresh value from the test sequence is expected to match no negotiation, so the summary
        // answers 404.
        mockMvc.perform(get(NEGOCIADO + "/" + dados.id() + "/resumo").header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isNotFound());
    }

    /**
     * Same request as the first test; the parsed body is returned for later steps, and the helper
     * fails at once on any status other than 200.
     */
    private JsonNode filtrar() throws Exception {
        return objectMapper.readTree(mockMvc.perform(get(NEGOCIADO + "/filtrar-debitos-negociados").param("tipoCadastro", "2")
                .param("cadastroGeral", String.valueOf(dados.cadastroGeral)).param("dataReferencia", hoje.toString())
                .header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andReturn().getResponse().getContentAsString());
    }

    /**
     * Posts a simulation and returns the parsed body; it asserts 200, so the tests send the error
     * cases through MockMvc directly.
     */
    private JsonNode simular(BigDecimal valor, JsonNode debitos) throws Exception {
        return objectMapper.readTree(mockMvc.perform(post(NEGOCIADO + "/simular-debitos-negociados").header(HttpHeaders.AUTHORIZATION, bearer)
                .contentType(MediaType.APPLICATION_JSON).content(simulacao(valor, debitos)))
            .andExpect(status().isOk())
            .andReturn().getResponse().getContentAsString());
    }

    /**
     * The body is {valorNegociado, debitos}. The debitos node is embedded as given, so whatever
     * the filter returned goes back to the service untouched.
     */
    private String simulacao(BigDecimal valor, JsonNode debitos) {
        ObjectNode filtro = objectMapper.createObjectNode().put("valorNegociado", valor);
        filtro.set("debitos", debitos);
        return filtro.toString();
    }

    /**
     * Matches on subDivida, which PagamentoTestData sets equal to the debt's own id, so it is
     * unique per debt; a missing debt fails the test with its subdivida instead of a
     * NullPointerException.
     */
    private static JsonNode debito(JsonNode debitos, PagamentoTestData.Debito debito) {
        for (JsonNode item : debitos) {
            if (item.get("subDivida").asLong() == debito.subDivida) {
                return item;
            }
        }
        throw new AssertionError("Débito " + debito.subDivida + " ausente");
    }

    /**
     * The total is taken from the response item for that debt, as returned by filtrar.
     */
    private static BigDecimal total(JsonNode debitos, PagamentoTestData.Debito debito) {
        return debito(debitos, debito).get("valorTotal").decimalValue();
    }
}
