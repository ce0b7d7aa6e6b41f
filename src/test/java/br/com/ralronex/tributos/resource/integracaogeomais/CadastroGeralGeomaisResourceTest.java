/*
 * Drives the Geomais register endpoints end to end: creating a property register with owners,
 * segments, frontages and boletim answers, reading it back, updating it, and rejecting
 * inconsistent or conflicting input. Before each test a fresh token is built and a full set of
 * reference rows is inserted with SQL. The optional UTILIZA_* parameters are deleted, so their
 * checks are off unless a case turns one on. Every request body starts from the CORPO template, is
 * parsed into a tree, and is changed by a lambda before sending. Results are checked both in the
 * JSON responses and, where the API shows nothing, with direct SQL counts.
 */
package br.com.ralronex.tributos.resource.integracaogeomais;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.devtoken.DevToken;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.transaction.annotation.Transactional;

/**
 * R45: the Geomais GIS reads, creates and updates imobiliário registers with their boletins.
 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class CadastroGeralGeomaisResourceTest {

    /**
     * Valid request body that refers only to rows inserted in dados(). The first owner's vinculo
     * is the PRINCIPAL one, condominio 7 and loteamento 3 belong to distrito D945 setor 05, and
     * segment characteristic answers 9450103 and 9450104 belong to model field 9450102. Every
     * failing case starts from this body and changes one thing.
     */
    private static final String CORPO = "{\"codigo\":9450101,\"logradouro\":{\"codigo\":9450101},\"numero\":120,"
            + "\"bairro\":{\"codigo\":9450101},"
            + "\"proprietarios\":[{\"pessoa\":{\"id\":9450101},\"vinculo\":{\"id\":9450101},\"percentual\":60},"
            + "{\"pessoa\":{\"id\":9450102},\"vinculo\":{\"id\":9450102},\"percentual\":40}],"
            + "\"imobiliario\":{\"inscricaoCadastral\":\"94.05.012.0001\",\"distrito\":\"D945\",\"setor\":\"05\",\"quadra\":\"012\","
            + "\"condominio\":{\"codigo\":7},\"loteamento\":{\"codigo\":3},\"situacao\":{\"id\":9450101},"
            + "\"fiscal\":\"FISCAL 12\",\"dataFiscalizacao\":\"2024-03-10\","
            + "\"segmentos\":[{\"sequencia\":1,\"tipo\":{\"id\":9450101},\"situacao\":{\"id\":9450101},"
            + "\"caracteristicas\":[{\"resposta\":9450103}]},"
            + "{\"sequencia\":2,\"tipo\":{\"id\":9450101},\"caracteristicas\":[{\"resposta\":9450104}]}],"
            + "\"testadas\":[{\"secao\":{\"id\":9450101}}],"
            + "\"testadasGenericas\":[{\"logradouro\":{\"codigo\":9450101}}],"
            + "\"boletim\":[{\"resposta\":9450101,\"descricaoResposta\":\"PLANO\"}]}}";

    @Autowired
    private MockMvc mockMvc;

    /**
     * Used to seed reference tables, toggle parameters and count rows the API does not expose.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Parses CORPO into a mutable tree for each modified request.
     */
    @Autowired
    private ObjectMapper objectMapper;

    private String bearer;

    @BeforeEach
    void dados() throws Exception {
        bearer = "Bearer " + DevToken.mint(UUID.randomUUID().toString(), "joao", "1234");
        // Seeds every row CORPO refers to, in parent-before-child order, because setor, quadra,
        // loteamento, condominio and testada rows point at earlier ones. The last statement
        // removes the three optional-check parameters so each test starts with them off.
        jdbcTemplate.batchUpdate(
                "insert into cidade (cidade, descricao) values (9450101, 'CIDADE')",
                "insert into entidade (entidade, principal, cidade) values (9450101, 'S', 9450101)",
                "insert into bairro (bairro, descricao, cidade) values (9450101, 'CENTRO', 9450101)",
                "insert into logradouro (logradouro, descricao, cidade) values (9450101, 'RUA DAS FLORES', 9450101)",
                "insert into tribdistrito (distrito) values ('D945')",
                "insert into tribsetor (idkey, setor, distrito) values (9450101, '05', 'D945')",
                "insert into tribsetorquadra (idkey, quadra, aprovada, tribsetor_idkey) values (9450101, '012', 'S', 9450101)",
                "insert into tribloteamento (idkey, loteamento, tribsetor_idkey) values (9450101, 3, 9450101)",
                "insert into tribcondominio (idkey, condominio, tribsetor_idkey) values (9450101, 7, 9450101)",
                "insert into pessoa (pessoa, nome) values (9450101, 'MARIA'), (9450102, 'JOSE')",
                "insert into tribvinculo (vinculo, tipovinculo) values (9450101, 'PRINCIPAL'), (9450102, 'CORESPONSAVEL')",
                "insert into tribtiposegmento (tiposegmento) values (9450101)",
                "insert into tribsituacaosegmentoimob (situacaosegmentoimob) values (9450101)",
                "insert into tribsituacaoimobiliario (situacaoimobiliario, descricao) values (9450101, 'ATIVO')",
                "insert into triblogradourotestada (idkey, facequadra, logradouro, tribsetorquadra_idkey) values (9450101, 'A', 9450101, 9450101)",
                "insert into tribmodelocampo (idkey, descricao) values (9450101, 'TOPOGRAFIA'), (9450102, 'ESTRUTURA')",
                "insert into tribmodeloresposta (idkey, descricao, tribmodelocampo_idkey) values (9450101, 'PLANO', 9450101),"
                        + " (9450102, 'ACLIVE', 9450101), (9450103, 'ALVENARIA', 9450102), (9450104, 'MADEIRA', 9450102)",
                "insert into tribboletimlogradouro (idkey, descricaoresposta, triblogradourotestada_idkey, tribmodeloresposta_idkey)"
                        + " values (9450101, 'PLANO', 9450101, 9450101)",
                "delete from tribparametrogeral where parametro in ('UTILIZA_SITUACAO_IMOBILIARIO', 'UTILIZA_SITUACAO_SEGMENTO',"
                        + " 'UTILIZA_TESTADA_GENERICA')");
    }

    /**
     * Happy path: create, then read by code, then list.
     */
    @Test
    void criaCadastroComBoletinsEOLeDeVolta() throws Exception {
        // Some response values are derived rather than echoed. principal is true because vinculo
        // 9450101 is the PRINCIPAL type. The characteristic's campo 9450102 comes from answer
        // 9450103's field. The testada's PLANO comes from the seeded tribboletimlogradouro row.
        // testadasGenericas is empty because UTILIZA_TESTADA_GENERICA is off, so the one sent is
        // not kept.
        cria(CORPO)
            .andExpect(status().isCreated())
            .andExpect(jsonPath("$.codigo").value(9450101))
            .andExpect(jsonPath("$.proprietarios[0].principal").value(true))
            .andExpect(jsonPath("$.imobiliario.condominio.codigo").value(7))
            .andExpect(jsonPath("$.imobiliario.segmentos[0].caracteristicas[0].campo").value(9450102))
            .andExpect(jsonPath("$.imobiliario.testadas[0].secao.caracteristicas[0].descricaoResposta").value("PLANO"))
            .andExpect(jsonPath("$.imobiliario.testadasGenericas", hasSize(0)))
            .andExpect(jsonPath("$.imobiliario.boletim[0].resposta").value(9450101));

        // The bairro description is filled from the seeded row although the request sent only its
        // codigo, and both segments come back.
        mockMvc.perform(get("/api/elogeo/cadastro/imobiliario/9450101").header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.bairro.descricao").value("CENTRO"))
            .andExpect(jsonPath("$.imobiliario.segmentos", hasSize(2)))
            .andExpect(jsonPath("$.imobiliario.segmentos[1].caracteristicas[0].resposta").value(9450104));
        // Sorting by cadastroGeral descending with size 1 expects this register first, so no
        // existing register may have a higher code.
        mockMvc.perform(get("/api/elogeo/cadastro").param("sort", "cadastroGeral,desc").param("size", "1")
                .header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.content[0].codigo").value(9450101))
            .andExpect(jsonPath("$.content[0].imobiliario.boletim[0].descricaoResposta").value("PLANO"));
    }

    /**
     * An update keeps a segment's database id when its sequencia is still present and removes
     * segments no longer sent, including their boletim rows.
     */
    @Test
    void alteraCadastroMantendoSegmentosPelaSequencia() throws Exception {
        cria(CORPO).andExpect(status().isCreated());
        // Ids are taken from the database before the update so the response can be compared with
        // them.
        Long segmento1 = idSegmento(1L);
        Long segmento2 = idSegmento(2L);

        // Changes numero to 130, drops segment sequencia 2, replaces segment 1's characteristics
        // with answer 9450103, and replaces the register boletim with answer 9450102.
        ObjectNode corpo = corpo(c -> {
            c.put("numero", 130);
            ObjectNode imobiliario = c.with("imobiliario");
            // Index 1 is the sequencia 2 segment in CORPO's array order.
            imobiliario.withArray("segmentos").remove(1);
            ((ObjectNode) imobiliario.withArray("segmentos").get(0)).withArray("caracteristicas").removeAll()
                .addObject().put("resposta", 9450103).put("descricaoResposta", "ALVENARIA");
            imobiliario.withArray("boletim").removeAll().addObject().put("resposta", 9450102);
        });
        mockMvc.perform(put("/api/elogeo/cadastro/9450101").header(HttpHeaders.AUTHORIZATION, bearer)
                .contentType(MediaType.APPLICATION_JSON).content(corpo.toString()))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.numero").value(130))
            .andExpect(jsonPath("$.imobiliario.segmentos", hasSize(1)))
            .andExpect(jsonPath("$.imobiliario.segmentos[0].id").value(segmento1))
            .andExpect(jsonPath("$.imobiliario.segmentos[0].caracteristicas[0].descricaoResposta").value("ALVENARIA"))
            .andExpect(jsonPath("$.imobiliario.boletim", hasSize(1)))
            .andExpect(jsonPath("$.imobiliario.boletim[0].resposta").value(9450102));
        // The response cannot show boletim rows of a deleted segment, so the child table is
        // counted directly for segmento2's id.
        assertThat(jdbcTemplate.queryForObject("select count(*) from tribboletimimobiliariosegmento"
                + " where tribimobiliariosegmento_idkey = ?", Long.class, segmento2)).isZero();
    }

    /**
     * Every reference and rule the register's save checks, each answered with 400 and nothing
     * saved.
     */
    @ParameterizedTest(name = "{0}")
    @MethodSource("inconsistencias")
    void recusaCadastroInconsistente(String mensagem, String parametroLigado, Consumer<ObjectNode> alteracao) throws Exception {
        // Some checks run only while their parameter is present, and dados() deleted them, so the
        // case inserts it with value S. The id comes from the table's sequence.
        if (parametroLigado != null) {
            jdbcTemplate.update("insert into tribparametrogeral (id, modulo, parametro, valor)"
                    + " values (nextval('s_tribparametrogeral_id'), 'TRIBUTARIO', ?, 'S')", parametroLigado);
        }
        cria(corpo(alteracao).toString())
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message").value(mensagem));
        // A failed save must leave no register row behind.
        assertThat(jdbcTemplate.queryForObject("select count(*) from tribcadastrogeral where cadastrogeral = 9450101",
                Long.class)).isZero();
    }

    /**
     * Supplies one case per rule, each breaking a single reference in CORPO. For example,
     * condominio 99 is looked up under distrito D945 and setor 05 from the same body. Removing
     * fiscal while keeping dataFiscalizacao breaks the together-rule. Removing the first owner
     * leaves only the CORESPONSAVEL vinculo, so there is no principal owner. A codigo of -5 is
     * rejected.
     */
    static Stream<Arguments> inconsistencias() {
        return Stream.of(
            caso("Distrito X945 não localizado.", null, c -> c.with("imobiliario").put("distrito", "X945")),
            caso("Setor 99 não localizado.", null, c -> c.with("imobiliario").put("setor", "99")),
            caso("Quadra 999 não localizada.", null, c -> c.with("imobiliario").put("quadra", "999")),
            caso("Bairro 1 não localizado.", null, c -> c.with("bairro").put("codigo", 1)),
            caso("Condomínio 99 do Distrito D945 e Setor 05 não localizado.", null,
                c -> c.with("imobiliario").with("condominio").put("codigo", 99)),
            caso("Loteamento 99 do Distrito D945 e Setor 05 não localizado.", null,
                c -> c.with("imobiliario").with("loteamento").put("codigo", 99)),
            caso("Pessoa 1 não localizada.", null, c -> proprietario(c).with("pessoa").put("id", 1)),
            caso("Vínculo 1 não localizado.", null, c -> proprietario(c).with("vinculo").put("id", 1)),
            caso("Tipo de Segmento 1 não localizado.", null, c -> segmento(c).with("tipo").put("id", 1)),
            caso("Situação de Segmento 1 não localizada.", "UTILIZA_SITUACAO_SEGMENTO",
                c -> segmento(c).with("situacao").put("id", 1)),
            caso("Situação do Imobiliário 1 não encontrada.", "UTILIZA_SITUACAO_IMOBILIARIO",
                c -> c.with("imobiliario").with("situacao").put("id", 1)),
            caso("Seção 1 da Testada não localizada.", null,
                c -> ((ObjectNode) c.with("imobiliario").withArray("testadas").get(0)).with("secao").put("id", 1)),
            caso("Logradouro 1 da Testada Genérica não encontrado.", "UTILIZA_TESTADA_GENERICA",
                c -> ((ObjectNode) c.with("imobiliario").withArray("testadasGenericas").get(0)).with("logradouro").put("codigo", 1)),
            caso("Fiscal e data da fiscalização devem ser informados juntos.", null,
                c -> c.with("imobiliario").remove("fiscal")),
            caso("Data da fiscalização 2999-01-01 posterior à data atual.", null,
                c -> c.with("imobiliario").put("dataFiscalizacao", "2999-01-01")),
            caso("Logradouro 1 não localizado.", null, c -> c.with("logradouro").put("codigo", 1)),
            caso("O Cadastro Imobiliário deve ter um proprietário principal.", null, c -> c.withArray("proprietarios").remove(0)),
            caso("Código do Cadastro Imobiliário -5 inválido.", null, c -> c.put("codigo", -5)));
    }

    /**
     * Creating the same code twice fails, and updates must match the path code and an existing
     * register.
     */
    @Test
    void recusaCodigoRepetidoEAlteracaoDeOutroOuDeInexistente() throws Exception {
        cria(CORPO).andExpect(status().isCreated());
        cria(CORPO)
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message").value("Já existe um Cadastro Imobiliário com o código 9450101."));

        // Path 9450199 against body codigo 9450101 hits the mismatch check before any existence
        // check.
        mockMvc.perform(put("/api/elogeo/cadastro/9450199").header(HttpHeaders.AUTHORIZATION, bearer)
                .contentType(MediaType.APPLICATION_JSON).content(CORPO))
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message").value("Código do Cadastro 9450199 diferente do Request 9450101."));
        // When path and body agree on a code that does not exist, the API answers 400 with a
        // not-found message, not 404.
        mockMvc.perform(put("/api/elogeo/cadastro/9450199").header(HttpHeaders.AUTHORIZATION, bearer)
                .contentType(MediaType.APPLICATION_JSON).content(corpo(c -> c.put("codigo", 9450199)).toString()))
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message").value("Cadastro Imobiliário 9450199 não encontrado"));
        // Reading a missing register by code also answers 400 rather than 404.
        mockMvc.perform(get("/api/elogeo/cadastro/imobiliario/9450199").header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message").value("Não foi possível localizar o Cadastro Imobiliário com o Código '9450199'."));
    }

    /**
     * POSTs a JSON body to the create endpoint with the bearer header.
     */
    private ResultActions cria(String corpo) throws Exception {
        return mockMvc.perform(post("/api/elogeo/cadastro").header(HttpHeaders.AUTHORIZATION, bearer)
            .contentType(MediaType.APPLICATION_JSON).content(corpo));
    }

    /**
     * Parses a fresh copy of CORPO on each call, so one case's changes never reach the template or
     * other cases.
     */
    private ObjectNode corpo(Consumer<ObjectNode> alteracao) throws Exception {
        ObjectNode corpo = (ObjectNode) objectMapper.readTree(CORPO);
        alteracao.accept(corpo);
        return corpo;
    }

    private Long idSegmento(Long sequencia) {
        // Looks up a segment's id by the register code used in CORPO and the given sequencia;
        // queryForObject fails if no row or several rows match.
        return jdbcTemplate.queryForObject("select idkey from tribimobiliariosegmento where cadastrogeral = 9450101 and sequencia = ?",
                Long.class, sequencia);
    }

    /**
     * Bundles a case for the parameterized test; parametroLigado null means no parameter is
     * switched on.
     */
    private static Arguments caso(String mensagem, String parametroLigado, Consumer<ObjectNode> alteracao) {
        return Arguments.of(mensagem, parametroLigado, alteracao);
    }

    /**
     * The first owner, which holds the principal vinculo in CORPO.
     */
    private static ObjectNode proprietario(ObjectNode corpo) {
        return (ObjectNode) corpo.withArray("proprietarios").get(0);
    }

    /**
     * The sequencia 1 segment of CORPO.
     */
    private static ObjectNode segmento(ObjectNode corpo) {
        return (ObjectNode) corpo.with("imobiliario").withArray("segmentos").get(0);
    }
}
