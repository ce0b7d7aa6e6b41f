/*
 * Checks the read-only boletim model endpoints for groups, fields and answers. Before each test a
 * fresh token is built and a small tree is inserted with SQL: two groups, three fields under them,
 * and three answers under the fields. All of it rolls back with the test transaction. Lists are
 * read paged and sorted by id descending so the seeded rows come first, and single items are read
 * by id. Parent links come back as bare ids, and missing ids are answered with 400 and a message
 * naming the id.
 */
package br.com.ralronex.tributos.resource.integracaogeomais;

import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.devtoken.DevToken;

import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpHeaders;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.transaction.annotation.Transactional;

/**
 * R46-R48: the boletim models (groups, fields, answers) the Geomais GIS reads.
 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class ModeloGeomaisResourceTest {

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    private String bearer;

    @BeforeEach
    void dados() throws Exception {
        bearer = "Bearer " + DevToken.mint(UUID.randomUUID().toString(), "joao", "1234");
        // Groups are inserted before the fields that point at them, and fields before their
        // answers. Field 9450201 gets two answers, field 9450202 none, and field 9450203 one.
        jdbcTemplate.batchUpdate(
                "insert into tribmodelogrupo (idkey, descricao) values (9450201, 'TERRENO'), (9450202, 'EDIFICACAO')",
                "insert into tribmodelocampo (idkey, descricao, tribmodelogrupo_idkey) values (9450201, 'TOPOGRAFIA', 9450201),"
                        + " (9450202, 'PEDOLOGIA', 9450201), (9450203, 'ESTRUTURA', 9450202)",
                "insert into tribmodeloresposta (idkey, descricao, tribmodelocampo_idkey) values (9450201, 'PLANO', 9450201),"
                        + " (9450202, 'ACLIVE', 9450201), (9450203, 'ALVENARIA', 9450203)");
    }

    @Test
    void listaEConsultaCamposComSuasRespostas() throws Exception {
        // With id descending and size 3, field 9450203 is first, and grupo is serialized as its
        // group's id 9450202. This assumes no existing field has a higher id.
        mockMvc.perform(autenticado(get("/api/elogeo/modelo/campo").param("sort", "id,desc").param("size", "3")))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.content[0].id").value(9450203))
            .andExpect(jsonPath("$.content[0].grupo").value(9450202));
        mockMvc.perform(autenticado(get("/api/elogeo/modelo/campo/9450201")))
            .andExpect(jsonPath("$.descricao").value("TOPOGRAFIA"));
        // Field 9450201's two answers come back in id order, PLANO then ACLIVE, each carrying the
        // field id as campo.
        mockMvc.perform(autenticado(get("/api/elogeo/modelo/campo/9450201/respostas")))
            .andExpect(jsonPath("$", hasSize(2)))
            .andExpect(jsonPath("$[1].descricao").value("ACLIVE"))
            .andExpect(jsonPath("$[1].campo").value(9450201));
    }

    @Test
    void listaEConsultaGruposComSeusCampos() throws Exception {
        // Descending by id puts EDIFICACAO at index 0 and TERRENO at index 1.
        mockMvc.perform(autenticado(get("/api/elogeo/modelo/grupo").param("sort", "id,desc").param("size", "2")))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.content[1].descricao").value("TERRENO"));
        mockMvc.perform(autenticado(get("/api/elogeo/modelo/grupo/9450202")))
            .andExpect(jsonPath("$.descricao").value("EDIFICACAO"));
        // Group 9450201 owns TOPOGRAFIA and PEDOLOGIA, listed in id order.
        mockMvc.perform(autenticado(get("/api/elogeo/modelo/grupo/9450201/campos")))
            .andExpect(jsonPath("$", hasSize(2)))
            .andExpect(jsonPath("$[1].descricao").value("PEDOLOGIA"));
    }

    @Test
    void listaEConsultaRespostas() throws Exception {
        // The highest seeded answer id is 9450203, ALVENARIA, under field 9450203.
        mockMvc.perform(autenticado(get("/api/elogeo/modelo/resposta").param("sort", "id,desc").param("size", "1")))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.content[0].descricao").value("ALVENARIA"))
            .andExpect(jsonPath("$.content[0].campo").value(9450203));
        mockMvc.perform(autenticado(get("/api/elogeo/modelo/resposta/9450201")))
            .andExpect(jsonPath("$.descricao").value("PLANO"));
    }

    @Test
    void idInexistenteResponde400ComOId() throws Exception {
        // None of the seeded rows uses 9450299; each model type answers 400 instead of 404, with a
        // message quoting the id.
        mockMvc.perform(autenticado(get("/api/elogeo/modelo/campo/9450299")))
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message").value("Não foi possível encontrar o Modelo Campo com o id '9450299'."));
        mockMvc.perform(autenticado(get("/api/elogeo/modelo/grupo/9450299")))
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message").value("Não foi possível encontrar o Modelo Grupo com o id '9450299'."));
        mockMvc.perform(autenticado(get("/api/elogeo/modelo/resposta/9450299")))
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message").value("Não foi possível encontrar o Modelo Resposta com o id '9450299'."));
    }

    /**
     * Adds the per-test bearer header to any request builder so every call in this class is
     * authenticated.
     */
    private MockHttpServletRequestBuilder autenticado(MockHttpServletRequestBuilder requisicao) {
        return requisicao.header(HttpHeaders.AUTHORIZATION, bearer);
    }
}
