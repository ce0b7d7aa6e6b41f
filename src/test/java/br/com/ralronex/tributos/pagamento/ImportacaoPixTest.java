/*
 * Before each test, points the two TRIBUTARIO parameters for the OAuth and paid-PIX URLs at a
 * local API started from SicoobPixApiStandIn, and writes the saved values back afterwards. The
 * class has no test transaction, so those updates are committed. The test enables PIX on the
 * seeded convênio and loads two paid PIX into the local API: one carrying the seeded boleto's txid
 * and one with a txid that matches no boleto. It then calls the import endpoint twice, expecting a
 * new RETORNO_PIX lot the first time and no records the second time.
 */
package br.com.ralronex.tributos.pagamento;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.devtoken.DevToken;
import br.com.ralronex.stubs.sicoob.SicoobPixApiStandIn;

import com.jayway.jsonpath.JsonPath;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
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

/**
 * The import of paid PIX (R19) from the Sicoob PIX API stand-in, which the parameter rows point at
 * for the duration of the test.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class ImportacaoPixTest {

    private static final String OAUTH = "BOLETO_SICOOB_OAUTH_URL";

    private static final String PIX_PAGO = "BOLETO_SICOOB_API_PIX_PAGO_URL";

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JdbcTemplate jdbc;

    private SicoobPixApiStandIn api;

    /**
     * Map.of rejects null values, so both parameters must already have a value in the database
     * before the test starts.
     */
    private Map<String, Object> urlsAnteriores;

    @BeforeEach
    void apontarParametrosParaOStandIn() throws Exception {
        // Port 0 lets the system pick a free port, and getUrlBase carries that port into the URLs
        // written below.
        api = SicoobPixApiStandIn.start(0);
        urlsAnteriores = Map.of(OAUTH, url(OAUTH), PIX_PAGO, url(PIX_PAGO));
        atualizar(OAUTH, api.getUrlBase() + "/auth/token");
        atualizar(PIX_PAGO, api.getUrlBase() + "/pix/api/v2");
    }

    @AfterEach
    void restaurar() {
        // Runs after a failed test too, so the committed parameter rows get their earlier values
        // back before the server is closed.
        urlsAnteriores.forEach((parametro, valor) -> atualizar(parametro, (String) valor));
        api.close();
    }

    @Test
    void importaOsPixPagosDoDiaNumLoteDoConvenio() throws Exception {
        PagamentoTestData dados = new PagamentoTestData(jdbc);
        jdbc.update("update tribconvenio set utilizapix = 'S' where id = ?", dados.convenio);
        LocalDate hoje = LocalDate.now();
        PagamentoTestData.Debito debito = dados.debitoComBoleto(new BigDecimal("45.00"), hoje.plusDays(5));
        // A paid PIX whose txid is the seeded boleto's txid; the end-to-end id is built from the
        // boleto id so it differs between runs.
        api.adicionarPix("E2E" + debito.boleto, debito.txid, "45.00", hoje + "T10:15:00.000Z");
        // This PIX's txid matches no boleto, so it is counted among the records read but produces
        // no write-off.
        api.adicionarPix("E2E-OUTRO" + debito.boleto, "SEM-BOLETO" + debito.boleto, "12.00", hoje + "T11:00:00.000Z");
        String bearer = "Bearer " + DevToken.mint(UUID.randomUUID().toString(), "joao", "1234");
        // JSON body naming the convênio and today as the reference date.
        String pedido = String.format("{\"convenio\":%d,\"dataReferencia\":\"%s\"}", dados.convenio, hoje);

        String resultado = mockMvc.perform(post("/api/pagamento-lotes/importar-pix").header(HttpHeaders.AUTHORIZATION, bearer)
                .contentType(MediaType.APPLICATION_JSON).content(pedido))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.possuiRegistros").value(true))
            .andExpect(jsonPath("$.loteNovo").value(true))
            .andReturn().getResponse().getContentAsString();
        Long lote = ((Number) JsonPath.read(resultado, "$.dadosLote.lote")).longValue();

        Map<String, Object> linha = jdbc.queryForMap("select l.tipoarquivo, d.situacao, d.valorpago, d.idbloqueto from tribpagamentolote l "
                + "join tribbaixaautomaticadetalhe d on d.entidade = l.entidade and d.exercicio = l.exercicio and d.lote = l.lote "
                + "where l.entidade = ? and l.exercicio = ? and l.lote = ?", dados.entidade, dados.exercicio, lote);
        // The lot is of type RETORNO_PIX, with a single detail line for the matched boleto, still
        // IMPORTADO, paid 45.00.
        assertThat(linha).containsEntry("tipoarquivo", "RETORNO_PIX").containsEntry("situacao", "IMPORTADO")
            .containsEntry("idbloqueto", debito.boleto);
        assertThat((BigDecimal) linha.get("valorpago")).isEqualByComparingTo("45.00");
        // The latest log row of the convênio records two PIX read and one write-off generated.
        assertThat(jdbc.queryForMap("select quantidaderegistros, quantidadebaixasgeradas from tribintegracaopixpagolog "
                + "where convenio = ? order by id desc limit 1", dados.convenio))
            .containsEntry("quantidaderegistros", 2).containsEntry("quantidadebaixasgeradas", 1);

        // Repeating the import for the same convênio and day reports no records.
        mockMvc.perform(post("/api/pagamento-lotes/importar-pix").header(HttpHeaders.AUTHORIZATION, bearer)
                .contentType(MediaType.APPLICATION_JSON).content(pedido))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.possuiRegistros").value(false));
    }

    private String url(String parametro) {
        // min collapses any duplicate rows into one value, and returns null when the parameter has
        // no row.
        return jdbc.queryForObject("select min(valor) from tribparametrogeral where modulo = 'TRIBUTARIO' and parametro = ?", String.class, parametro);
    }

    private void atualizar(String parametro, String valor) {
        // Overwrites every row of the parameter in the TRIBUTARIO module.
        jdbc.update("update tribparametrogeral set valor = ? where modulo = 'TRIBUTARIO' and parametro = ?", valor, parametro);
    }
}
