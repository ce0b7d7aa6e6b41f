/*
 * Exercises the general and PIX parameter endpoints through MockMvc against the full Spring
 * context. Each test runs inside a test transaction that is rolled back afterwards, so rows
 * created here never reach other tests. A new bearer token is built before every test and sent on
 * each request. The general-parameter tests chain create, search, update, read and delete, feeding
 * the id from the create response into later URLs. The PIX test posts a multipart form, then reads
 * the entity back through the EntityManager to check stored fields that the JSON response hides.
 */
package br.com.ralronex.tributos.resource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.devtoken.DevToken;
import br.com.ralronex.tributos.domain.ParametroPix;

import com.jayway.jsonpath.JsonPath;

import java.util.UUID;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.transaction.annotation.Transactional;

/**
 * General parameters (inherited CRUD with RSQL search, lookup by module) and PIX parameters.
 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class ParametroResourceTest {

    /**
     * MockMvc dispatches into the controllers on the test thread, so requests see the test
     * transaction's uncommitted rows.
     */
    @Autowired
    private MockMvc mockMvc;

    /**
     * Lets the PIX test inspect persisted state directly, bypassing the HTTP layer.
     */
    @Autowired
    private EntityManager em;

    /**
     * Authorization header value, rebuilt by token() before each test.
     */
    private String bearer;

    @BeforeEach
    void token() throws Exception {
        // A random UUID as the first argument gives every test a distinct token, while the user
        // and the other argument stay fixed.
        bearer = "Bearer " + DevToken.mint(UUID.randomUUID().toString(), "joao", "1234");
    }

    @Test
    void crudDeParametrosGeraisComBuscaRsql() throws Exception {
        // The created body is kept only so the generated id can be pulled out of it.
        String criado = mockMvc.perform(post("/api/parametros-gerais").header(HttpHeaders.AUTHORIZATION, bearer)
                .contentType(MediaType.APPLICATION_JSON)
                .content("{\"modulo\":\"TRIBUTARIO\",\"parametro\":\"TESTE_CRUD\",\"valor\":\"S\"}"))
            .andExpect(status().isCreated())
            .andReturn().getResponse().getContentAsString();
        // Read as Integer because that is how JsonPath returns a small JSON number, which lets it
        // be compared with the later jsonPath value assertions.
        Integer id = JsonPath.read(criado, "$.id");

        // RSQL search joining two equality clauses with "and"; exactly one row, the one just
        // created, is expected back in the page content.
        mockMvc.perform(get("/api/parametros-gerais").param("search", "parametro==TESTE_CRUD and modulo==TRIBUTARIO")
                .header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(jsonPath("$.content", hasSize(1)))
            .andExpect(jsonPath("$.content[0].id").value(id));
        // Full update of the same row, changing valor from S to N.
        mockMvc.perform(put("/api/parametros-gerais/" + id).header(HttpHeaders.AUTHORIZATION, bearer)
                .contentType(MediaType.APPLICATION_JSON)
                .content("{\"modulo\":\"TRIBUTARIO\",\"parametro\":\"TESTE_CRUD\",\"valor\":\"N\"}"))
            .andExpect(status().isOk());
        // Re-reading by id shows the change was stored and not only echoed by the PUT.
        mockMvc.perform(get("/api/parametros-gerais/" + id).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(jsonPath("$.valor").value("N"));
        // Delete answers 200 rather than 204, and the read that follows must give 404.
        mockMvc.perform(delete("/api/parametros-gerais/" + id).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk());
        mockMvc.perform(get("/api/parametros-gerais/" + id).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isNotFound());
    }

    @Test
    void buscaParametroGeralPorModuloENome() throws Exception {
        mockMvc.perform(post("/api/parametros-gerais").header(HttpHeaders.AUTHORIZATION, bearer)
                .contentType(MediaType.APPLICATION_JSON)
                .content("{\"modulo\":\"TRIBUTARIO\",\"parametro\":\"TESTE_BUSCA\",\"valor\":\"42\"}"))
            .andExpect(status().isCreated());

        // With modulo and parametro as query params the same URL returns a single object, so valor
        // sits at the root instead of inside a page.
        mockMvc.perform(get("/api/parametros-gerais").param("modulo", "TRIBUTARIO").param("parametro", "TESTE_BUSCA")
                .header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.valor").value("42"));
        // Same parametro under another module yields 404, showing the lookup matches on both keys.
        mockMvc.perform(get("/api/parametros-gerais").param("modulo", "OUTRO").param("parametro", "TESTE_BUSCA")
                .header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isNotFound());
    }

    @Test
    void gravaParametrosPixComCertificadoEOsDevolve() throws Exception {
        // Arbitrary bytes, compared byte-for-byte with the stored entity at the end.
        byte[] certificado = {1, 2, 3, 4};
        // The file part and the form fields share one multipart request keyed by entidade 77; the
        // response must name the file but must never carry the password.
        mockMvc.perform(multipart("/api/parametros-pix")
                .file(new MockMultipartFile("certificadoSicoob", "sicoob.p12", "application/x-pkcs12", certificado))
                .param("entidade", "77").param("senhaCertificadoSicoob", "segredo").param("nomeArquivoCertificadoSicoob", "sicoob.p12")
                .header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.nomeArquivoCertificadoSicoob").value("sicoob.p12"))
            .andExpect(jsonPath("$.senhaCertificadoSicoob").doesNotExist());

        // Read back by the entidade key used in the upload.
        mockMvc.perform(get("/api/parametros-pix/77").header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(jsonPath("$.entidade").value(77));
        // Flush writes pending changes and clear detaches them, so em.find loads from the database
        // instead of returning the cached instance.
        em.flush();
        em.clear();
        ParametroPix gravado = em.find(ParametroPix.class, 77L);
        assertThat(gravado.getCertificadoSicoob()).containsExactly(certificado);
        // The password is stored as sent even though the JSON responses leave it out.
        assertThat(gravado.getSenhaCertificadoSicoob()).isEqualTo("segredo");
    }
}
