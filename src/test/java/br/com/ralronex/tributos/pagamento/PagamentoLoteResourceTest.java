/*
 * Exercises the payment lot endpoints through MockMvc with a bearer token, building lots and their
 * detail lines directly with JdbcTemplate and reading the results back the same way. The class is
 * @Transactional, so each test runs in one transaction that is rolled back at its end and that the
 * MockMvc calls, made on the same thread, take part in. JPA changes made by an endpoint may still
 * be pending in that transaction, which is why a removal is flushed through the EntityManager
 * before JDBC counts rows. Lot numbers come from dados.id(), and caminho builds the entidade,
 * exercício and lote URL forms the endpoints expect.
 */
package br.com.ralronex.tributos.pagamento;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.devtoken.DevToken;

import com.jayway.jsonpath.JsonPath;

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
 * Payment lots: inherited CRUD with composite ids (R12), search and lookup (R13), reopen and close
 * (R14), removal (R17), the consistency report (R20) and the lots of given days (R21).
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
@Transactional
class PagamentoLoteResourceTest {

    private static final String LOTES = "/api/pagamento-lotes";

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Used only to flush pending JPA deletes so that JDBC queries in the same transaction see
     * them.
     */
    @Autowired
    private EntityManager em;

    private PagamentoTestData dados;

    private String bearer;

    private final LocalDate hoje = LocalDate.now();

    @BeforeEach
    void preparar() throws Exception {
        dados = new PagamentoTestData(jdbc);
        bearer = "Bearer " + DevToken.mint(UUID.randomUUID().toString(), "joao", "1234");
    }

    @Test
    void crudDeLotesComIdComposto() throws Exception {
        // The observacao value is the literal "%s" passed as an argument, so the formatted
        // template still holds a placeholder; each request fills it, e.g. String.format(lote,
        // "criado").
        String lote = String.format("{\"id\":{\"entidade\":%d,\"exercicio\":%d},\"dataLote\":\"%s\",\"dataMovimento\":\"%s\","
                + "\"dataCredito\":\"%s\",\"situacao\":\"ABERTO\",\"tipo\":\"ARQUIVO\",\"tipoArquivo\":\"CNAB\",\"convenio\":{\"id\":%d},"
                + "\"contaBancaria\":{\"id\":%d},\"banco\":{\"id\":756},\"arquivoRetorno\":true,\"loteManual\":false,\"numeroBaixas\":0,"
                + "\"observacao\":\"%s\"}", dados.entidade, dados.exercicio, hoje, hoje, hoje, dados.convenio, dados.contaBancaria, "%s");
        String criado = mockMvc.perform(post(LOTES).header(HttpHeaders.AUTHORIZATION, bearer)
                .contentType(MediaType.APPLICATION_JSON).content(String.format(lote, "criado")))
            .andExpect(status().isCreated())
            .andReturn().getResponse().getContentAsString();
        // The lot number is assigned by the server, and the single-lot path joins entidade,
        // exercício and lote with hyphens, e.g. ".../1-2025-42".
        long numero = ((Number) JsonPath.read(criado, "$.id.lote")).longValue();
        String caminho = String.format("%s/%d-%d-%d", LOTES, dados.entidade, dados.exercicio, numero);

        mockMvc.perform(get(caminho).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.observacao").value("criado"));
        // The update body puts the lot number inside the composite id by rewriting the exercício
        // field, e.g. "exercicio":2025 becomes "exercicio":2025,"lote":42.
        mockMvc.perform(put(caminho).header(HttpHeaders.AUTHORIZATION, bearer).contentType(MediaType.APPLICATION_JSON)
                .content(String.format(lote.replace("\"exercicio\":" + dados.exercicio,
                        "\"exercicio\":" + dados.exercicio + ",\"lote\":" + numero), "alterado")))
            .andExpect(status().isOk());
        mockMvc.perform(get(caminho).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(jsonPath("$.observacao").value("alterado"));
        mockMvc.perform(delete(caminho).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk());
        mockMvc.perform(get(caminho).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isNotFound());
        // An id with only two of the three parts is rejected with 400, not treated as not found.
        mockMvc.perform(get(LOTES + "/1-2").header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isBadRequest());
    }

    @Test
    void buscaLotesEConsultaOLoteDoArquivo() throws Exception {
        Long lote = lote("ABERTO");

        // The search expression joins two equality conditions with ";" so that exactly this lot
        // matches.
        mockMvc.perform(get(LOTES + "/search").param("search", String.format("id.lote==%d;id.exercicio==%d", lote, dados.exercicio))
                .header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.content", hasSize(1)))
            .andExpect(jsonPath("$.content[0].lote").value(lote))
            .andExpect(jsonPath("$.content[0].convenio").value(dados.convenio));
        // The file name checked here is the one lote() stores, "retorno-" plus the lot number plus
        // ".ret".
        mockMvc.perform(get(caminho(lote, "/arquivo-pagamento-retorno/%d/%d/%d")).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.nomeArquivo").value("retorno-" + lote + ".ret"))
            .andExpect(jsonPath("$.situacao").value("ABERTO"));
    }

    @Test
    void reabreEFechaOLote() throws Exception {
        Long lote = lote("FECHADO");

        // A closed lot can be reopened once; reopening an open lot gives 400, and closing follows
        // the same rule the other way.
        mockMvc.perform(put(caminho(lote, "/reabrir-lote/%d/%d/%d")).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk());
        assertThat(situacao(lote)).isEqualTo("ABERTO");
        mockMvc.perform(put(caminho(lote, "/reabrir-lote/%d/%d/%d")).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isBadRequest());

        mockMvc.perform(put(caminho(lote, "/fechar-lote/%d/%d/%d")).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk());
        assertThat(situacao(lote)).isEqualTo("FECHADO");
        mockMvc.perform(put(caminho(lote, "/fechar-lote/%d/%d/%d")).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isBadRequest());
    }

    @Test
    void removeLoteAbertoComSuasLinhasERecusaLoteFechado() throws Exception {
        Long aberto = lote("ABERTO");
        Long fechado = lote("FECHADO");

        // Removing an open lot also removes its detail lines; the closed lot's removal further
        // down is refused with 400.
        mockMvc.perform(delete(caminho(aberto, "/%d/%d/%d")).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk());
        // Without this flush the deletes could still be pending in the JPA session and the counts
        // below would see the rows.
        em.flush();
        assertThat(jdbc.queryForObject("select count(*) from tribbaixaautomaticadetalhe where entidade = ? and exercicio = ? and lote = ?",
                Long.class, dados.entidade, dados.exercicio, aberto)).isZero();
        assertThat(jdbc.queryForObject("select count(*) from tribpagamentolote where entidade = ? and exercicio = ? and lote = ?",
                Long.class, dados.entidade, dados.exercicio, aberto)).isZero();

        mockMvc.perform(delete(caminho(fechado, "/%d/%d/%d")).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isBadRequest());
    }

    @Test
    void imprimeAConsistenciaDaBaixaEmPdf() throws Exception {
        Long lote = lote("ABERTO");

        byte[] pdf = mockMvc.perform(post(caminho(lote, "/%d/%d/%d/imprimir-consistencia-baixa")).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andExpect(content().contentType(MediaType.APPLICATION_PDF))
            .andReturn().getResponse().getContentAsByteArray();
        // Only the first five bytes are checked, which every PDF file begins with.
        assertThat(new String(pdf, 0, 5)).isEqualTo("%PDF-");
    }

    @Test
    void listaOsLotesDosDiasPedidos() throws Exception {
        Long lote = lote("ABERTO");
        String dia = hoje.toString();
        String ontem = hoje.minusDays(1).toString();

        // The body is a JSON array of dates and the reply is keyed by each date; a requested day
        // with no lot still appears, as an array.
        mockMvc.perform(post(LOTES + "/por-data").header(HttpHeaders.AUTHORIZATION, bearer).contentType(MediaType.APPLICATION_JSON)
                .content(String.format("[\"%s\",\"%s\"]", dia, ontem)))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$['" + dia + "'][*].lote", hasItem(lote.intValue())))
            .andExpect(jsonPath("$['" + ontem + "']").isArray());
    }

    /**
     * A CNAB lot of today with one line, imported and not verified.
     */
    private Long lote(String situacao) {
        // A fresh id used as the lot number so lots never collide across tests.
        Long lote = dados.id();
        jdbc.update("insert into tribpagamentolote (entidade, exercicio, lote, datalote, datamovimento, datacredito, situacao, tipo, "
                + "tipoarquivo, idconvenio, idcontabancaria, banco, arquivoretorno, lotemanual, numerobaixas, nomearquivo) "
                + "values (?, ?, ?, ?, ?, ?, ?, 'ARQUIVO', 'CNAB', ?, ?, 756, 'S', 'N', 1, ?)",
                dados.entidade, dados.exercicio, lote, hoje, hoje, hoje, situacao, dados.convenio, dados.contaBancaria, "retorno-" + lote + ".ret");
        // One INCONSISTENTE line whose nosso número is "9" followed by the lot number, e.g. lot 42
        // gives "942", of 12.34 paid today.
        jdbc.update("insert into tribbaixaautomaticadetalhe (entidade, exercicio, lote, sequenciaarquivo, nossonumero, situacao, tipomensagem, "
                + "mensagem, datapagamento, datacredito, valorpago, valorpagoprincipal, idconvenio, idcontabancaria, banco, tipooperacao, detalhe) "
                + "values (?, ?, ?, 1, ?, 'INCONSISTENTE', 6, 'Boleto não identificado', ?, ?, 12.34, 12.34, ?, ?, 756, 'NENHUMA_OPERACAO', 'linha')",
                dados.entidade, dados.exercicio, lote, "9" + lote, hoje, hoje, dados.convenio, dados.contaBancaria);
        return lote;
    }

    private String situacao(Long lote) {
        // Read straight from the table to check the situation an endpoint wrote.
        return jdbc.queryForObject("select situacao from tribpagamentolote where entidade = ? and exercicio = ? and lote = ?",
                String.class, dados.entidade, dados.exercicio, lote);
    }

    private String caminho(Long lote, String formato) {
        // Fills formato with entidade, exercício and lote in that order, e.g.
        // "/fechar-lote/%d/%d/%d" becomes "/api/pagamento-lotes/fechar-lote/1/2025/42".
        return LOTES + String.format(formato, dados.entidade, dados.exercicio, lote);
    }
}
