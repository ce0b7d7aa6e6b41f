/*
 * Drives the three licence endpoints through MockMvc, with a Spring context whose AISE web-service
 * settings point at a locally started AiseWebServiceStub. The tests then check the rows written to
 * the database and, for the sanitary licence, the text of the PDF fetched from the returned URL.
 * Before each test, dados seeds a principal entity, document types, two people, a mobiliary
 * cadastre in an active situation and two update parameters. Each test posts with the bearer token
 * minted there, and documento reads the resulting tribdocumento row. Because the class is
 * @Transactional, seed rows and changes are rolled back after every test.
 */
package br.com.ralronex.tributos.resource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.params.provider.Arguments.arguments;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.devtoken.DevToken;
import br.com.ralronex.stubs.aise.AiseWebServiceStub;

import com.jayway.jsonpath.JsonPath;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDate;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import javax.persistence.EntityManager;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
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
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.transaction.annotation.Transactional;

/**
 * Sanitary, location and taxi licences (R1-R3), with the PDF printed by the AISE stand-in.
 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class AlvaraResourceTest {

    /**
     * ENTIDADE and PESSOA share 990001 but are keys of different tables; CADASTRO is the idkey of
     * the cadastre rows, while NUMERO_CADASTRO is its cadastrogeral number, the value that error
     * messages and tribdocumento.cadastrogeral report.
     */
    private static final long ENTIDADE = 990001L;
    private static final long PESSOA = 990001L;
    private static final long CONTRIBUINTE = 990002L;
    private static final long CADASTRO = 990001L;
    private static final long NUMERO_CADASTRO = 99001L;

    /**
     * Started once when the class loads, so getBaseUrl already has a value when aise registers
     * properties; shared by every test and stopped in paraAise.
     */
    private static final AiseWebServiceStub AISE = iniciaAise();

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private EntityManager em;

    private String bearer;

    @DynamicPropertySource
    static void aise(DynamicPropertyRegistry registry) {
        // The suppliers are read when the context is built; the user and password match those
        // passed to start in iniciaAise.
        registry.add("tributos.aise.ws-base-url", AISE::getBaseUrl);
        registry.add("tributos.aise.usuario", () -> "teste");
        registry.add("tributos.aise.senha", () -> "segredo");
    }

    @AfterAll
    static void paraAise() {
        AISE.stop();
    }

    @BeforeEach
    void dados() throws Exception {
        // A new token per test; its third argument, 1234, is what the sanitary test expects in
        // tribdocumento.usuario.
        bearer = "Bearer " + DevToken.mint(UUID.randomUUID().toString(), "joao", "1234");
        // Clears the flag on any other entity so ENTIDADE is the only principal one, which is why
        // the sanitary test can expect entidade 990001 on the document.
        jdbc.update("update entidade set principal = 'N' where principal = 'S'");
        jdbc.update("insert into entidade (entidade, principal) values (?, 'S')", ENTIDADE);
        jdbc.update("insert into tribentidadetributacao (idkey) values (?)", ENTIDADE);
        // The on-conflict clause keeps this from failing where the types already exist; codes 3, 4
        // and 5 are the tipodocumento values the three tests assert.
        jdbc.update("insert into tribdocumentotipo (tipodocumento, descricao) values (3, 'Alvará de localização'),"
            + " (4, 'Alvará de licença sanitária'), (5, 'Alvará de táxi') on conflict do nothing");
        jdbc.update("insert into tribsituacaodocumento (idsituacaodocumento, descricao, cancelamento) values (1, 'Aberto', 'N') on conflict do nothing");
        jdbc.update("insert into pessoa (pessoa, nome, cnpj_cpf, tipopessoa, inativo) values (?, 'Joana Teste', '529.982.247-25', 'F', 'N'),"
            + " (?, 'Carlos Contribuinte', '111.444.777-35', 'F', 'N')", PESSOA, CONTRIBUINTE);
        // tipocadastro 2 with cadastrogeral 99001 links the general, mobiliary and situation rows;
        // year 2024 and process 77 are what the localização initial values return as
        // exercicioProcesso and idProcesso.
        jdbc.update("insert into tribcadastrogeral (idkey, tipocadastro, cadastrogeral, pessoa, exclusaologica) values (?, 2, ?, ?, 'N')",
            CADASTRO, NUMERO_CADASTRO, PESSOA);
        jdbc.update("insert into tribcadastromobiliario (idkey, tipocadastro, cadastrogeral, exercicioprocessoabertura, idprocessoabertura)"
            + " values (?, 2, ?, 2024, 77)", CADASTRO, NUMERO_CADASTRO);
        // desatualizado 'N' keeps the situation acceptable; the "situação desatualizada" case
        // flips it to 'S' to get a refusal.
        jdbc.update("insert into tribtiposituacaomobiliario (tiposituacaomobiliario, desatualizado) values (990001, 'N')");
        jdbc.update("insert into tribsituacaomobiliario (situacaomobiliario, descricao, tiposituacaomobiliario) values (990001, 'Em atividade', 990001)");
        jdbc.update("insert into tribmobiliariosituacao (tipocadastro, cadastrogeral, situacaomobiliario, atual) values (2, ?, 990001, 'S')", NUMERO_CADASTRO);
        // Removes any existing rows for the two parameters, so the only values present are the 'S'
        // rows inserted next.
        jdbc.update("delete from tribparametrogeral where modulo = 'TRIBUTARIO' and parametro in ('ATUALIZA_ALVARA_MOBILIARIO', 'ATUALIZA_ALVARA_DATA')");
        jdbc.update("insert into tribparametrogeral (id, modulo, parametro, valor) values (990001, 'TRIBUTARIO', 'ATUALIZA_ALVARA_MOBILIARIO', 'S'),"
            + " (990002, 'TRIBUTARIO', 'ATUALIZA_ALVARA_DATA', 'S')");
    }

    @Test
    void emiteAlvaraLicencaSanitariaComPdfDoAise() throws Exception {
        // The initial-values call resolves the cadastre and the person by codigoPessoa before
        // anything is issued.
        postar("/api/alvara-licenca-sanitaria/valores-iniciais", "{\"cadastroGeral\":{\"idCadastro\":990001,\"codigoPessoa\":990001}}")
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.idCadastro").value(CADASTRO))
            .andExpect(jsonPath("$.pessoa.nome").value("Joana Teste"));

        // Validity one year ahead keeps it after the emission date; a past date is refused, as the
        // "validade anterior à emissão" case shows.
        String resposta = postar("/api/alvara-licenca-sanitaria",
                "{\"idCadastro\":990001,\"pessoa\":{\"id\":990001},\"dataValidade\":\"" + LocalDate.now().plusYears(1) + "\"}")
            .andExpect(status().isOk())
            .andReturn().getResponse().getContentAsString();

        Map<String, Object> documento = documento(resposta);
        assertThat(documento).containsEntry("tipodocumento", 4L).containsEntry("entidade", ENTIDADE)
            .containsEntry("requerente", "Joana Teste").containsEntry("usuario", "1234");
        // For example, document number 15 must appear as "Documento 15/" followed by the current
        // year, so the PDF carries the same number as the stored row.
        assertThat(textoDoPdf(JsonPath.read(resposta, "$.url")))
            .contains("Documento " + documento.get("documento") + "/" + LocalDate.now().getYear(), "Tipo de documento 4");
    }

    @Test
    void emiteAlvaraLocalizacaoEAtualizaOCadastroMobiliario() throws Exception {
        // Passing contribuinte 990002 makes the response person the contribuinte rather than the
        // cadastre's own person 990001.
        postar("/api/alvara-localizacao/valores-iniciais",
                "{\"cadastroGeral\":{\"idCadastro\":990001,\"codigoPessoa\":990001},\"contribuinte\":{\"codigoPessoa\":990002}}")
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.pessoa.nome").value("Carlos Contribuinte"))
            .andExpect(jsonPath("$.exercicioProcesso").value(2024))
            .andExpect(jsonPath("$.idProcesso").value(77));

        // tipoAlvara PROVISORIO with no dataValidade; the stored subtipo is expected to be "P".
        String resposta = postar("/api/alvara-localizacao", corpoAlvaraLocalizacao(CADASTRO, CONTRIBUINTE, null))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.url").isNotEmpty())
            .andReturn().getResponse().getContentAsString();

        Map<String, Object> documento = documento(resposta);
        assertThat(documento).containsEntry("tipodocumento", 3L).containsEntry("subtipo", "P")
            .containsEntry("situacaocadastral", "Em atividade").containsEntry("requerente", "Carlos Contribuinte");
        // The cadastre must carry the issued document number and the current year; the year is
        // cast to long because containsEntry compares with equals, so an Integer would not match a
        // Long.
        assertThat(jdbc.queryForMap("select numeroalvara, exercicioalvara from tribcadastromobiliario where idkey = ?", CADASTRO))
            .containsEntry("numeroalvara", documento.get("documento"))
            .containsEntry("exercicioalvara", (long) LocalDate.now().getYear());
    }

    @Test
    void emiteAlvaraTaxi() throws Exception {
        postar("/api/alvara-taxi/valores-iniciais", "{\"cadastroGeral\":{\"idCadastro\":990001,\"codigoPessoa\":990001}}")
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.pessoa.id").value(PESSOA));

        // The taxi body has no dataValidade, and the document stores the cadastre number 99001
        // rather than the idkey.
        String resposta = postar("/api/alvara-taxi", "{\"idCadastro\":990001,\"pessoa\":{\"id\":990001}}")
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.url").isNotEmpty())
            .andReturn().getResponse().getContentAsString();

        assertThat(documento(resposta)).containsEntry("tipodocumento", 5L).containsEntry("cadastrogeral", NUMERO_CADASTRO);
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource
    void recusaAlvaraLocalizacao(String caso, String preparo, String corpo, String mensagem) throws Exception {
        // An empty statement means the case needs no change to the seed; any statement runs inside
        // the test transaction and is rolled back.
        if (!preparo.isEmpty()) {
            jdbc.update(preparo);
        }
        postar("/api/alvara-localizacao", corpo)
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message").value(mensagem));
    }

    static Stream<Arguments> recusaAlvaraLocalizacao() {
        LocalDate hoje = LocalDate.now();
        LocalDate ontem = hoje.minusDays(1);
        // Ids 123456789 and 424242 are absent from the seed, and each other case removes or flips
        // exactly one seeded prerequisite.
        return Stream.of(
            arguments("cadastro mobiliário inexistente", "", corpoAlvaraLocalizacao(123456789L, PESSOA, null),
                "Não foi encontrado cadastro mobiliário com id 123456789."),
            arguments("situação desatualizada", "update tribtiposituacaomobiliario set desatualizado = 'S' where tiposituacaomobiliario = 990001",
                corpoAlvaraLocalizacao(CADASTRO, PESSOA, null), "Cadastro Mobiliário: 99001 está com situação \"Em atividade\"!"),
            arguments("cadastro excluído", "update tribcadastrogeral set exclusaologica = 'S' where idkey = 990001",
                corpoAlvaraLocalizacao(CADASTRO, PESSOA, null), "Cadastro Mobiliário: 99001 está excluído."),
            arguments("requerente inexistente", "", corpoAlvaraLocalizacao(CADASTRO, 424242L, null),
                "Não foi encontrada pessoa com código 424242."),
            arguments("validade anterior à emissão", "", corpoAlvaraLocalizacao(CADASTRO, PESSOA, ontem),
                "A data de validade " + ontem + " é anterior à data de emissão " + hoje + "."),
            arguments("tipo de documento não cadastrado", "delete from tribdocumentotipo where tipodocumento = 3",
                corpoAlvaraLocalizacao(CADASTRO, PESSOA, null), "Tipo de documento 3 não cadastrado."),
            arguments("entidade sem tributação", "delete from tribentidadetributacao where idkey = 990001",
                corpoAlvaraLocalizacao(CADASTRO, PESSOA, null), "Entidade 990001 sem parâmetros de tributação."));
    }

    /**
     * A null dataValidade omits the field entirely, the form the successful localização test
     * sends.
     */
    private static String corpoAlvaraLocalizacao(long cadastro, long pessoa, LocalDate dataValidade) {
        return "{\"idCadastro\":" + cadastro + ",\"pessoa\":{\"id\":" + pessoa + "},\"tipoAlvara\":\"PROVISORIO\""
            + (dataValidade == null ? "" : ",\"dataValidade\":\"" + dataValidade + "\"") + "}";
    }

    private ResultActions postar(String url, String corpo) throws Exception {
        return mockMvc.perform(post(url).header(HttpHeaders.AUTHORIZATION, bearer)
            .contentType(MediaType.APPLICATION_JSON).content(corpo));
    }

    private Map<String, Object> documento(String resposta) {
        // Flushing pushes pending JPA writes into the open transaction so the JdbcTemplate query
        // on the same connection sees the new row.
        em.flush();
        Integer id = JsonPath.read(resposta, "$.id");
        return jdbc.queryForMap("select entidade, tipodocumento, documento, cadastrogeral, requerente, usuario, subtipo, situacaocadastral"
            + " from tribdocumento where idkey = ?", id.longValue());
    }

    private static String textoDoPdf(String url) throws Exception {
        // The PDF is fetched over real HTTP, outside MockMvc, from the URL returned in the
        // response.
        byte[] pdf = HttpClient.newHttpClient()
            .send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofByteArray()).body();
        // try-with-resources closes the PDDocument even if text extraction throws.
        try (PDDocument documento = PDDocument.load(pdf)) {
            return new PDFTextStripper().getText(documento);
        }
    }

    private static AiseWebServiceStub iniciaAise() {
        // start declares IOException, which a static field initializer cannot throw, so it is
        // rethrown unchecked and fails class loading.
        try {
            return AiseWebServiceStub.start(0, "teste", "segredo");
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
