/*
 * Exercises the SIM-AM conferência and file-maintenance endpoints through MockMvc with a freshly
 * minted bearer token, on records loaded for each test. Each test starts from dados(), which loads
 * the base and monthly-movement fixtures for ENTIDADE, makes it the only principal entidade and
 * runs the monthly-movement generation for competência 7. limpar() then removes the loaded data
 * and gives the principal flag back to the entidades that held it. The conferência test reads
 * per-file totals. The maintenance tests use listar() to fetch the records of one type and
 * atualizar() to send them back as a JSON array, whose response carries one error list per record
 * in the order sent.
 */
package br.com.ralronex.tributos.resource.simam;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.devtoken.DevToken;
import br.com.ralronex.tributos.batch.simam.SimAmDados;
import br.com.ralronex.tributos.dto.SimamGeracaoDadosDTO;
import br.com.ralronex.tributos.enums.TipoArquivoSimAm;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.service.simam.SimAmGeracaoDadosService;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * SIM-AM conferência (R49) and file maintenance (R50) over the records the monthly movement of July
 * 2025 forms for entidade 9110, made the principal one.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class SimAmResourceTest {

    /**
     * Entidade that the fixtures carry; listings must return it as idtce, and its code times 1000
     * bounds the parcel ids that the conferência test alters.
     */
    private static final long ENTIDADE = 9110L;
    /**
     * Base path shared by the listing (GET) and the update (PUT) of maintenance records.
     */
    private static final String MANUTENCAO = "/api/manutencao-arquivo-sim-am";

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private DataSource dataSource;

    @Autowired
    private ObjectMapper objectMapper;

    @Autowired
    private SimAmGeracaoDadosService simAmGeracaoDadosService;

    /**
     * Loader of this test's fixtures, kept so limpar() can remove what it loaded and so tests can
     * query the database through its JdbcTemplate.
     */
    private SimAmDados dados;
    private String bearer;
    /**
     * Entidades that were principal before the test, read before the flag is moved so limpar() can
     * set them back.
     */
    private List<Long> principais;

    @BeforeEach
    void dados() throws Exception {
        // A token is minted again for every test and sent as the Authorization header of every
        // request below.
        bearer = "Bearer " + DevToken.mint(UUID.randomUUID().toString(), "joao", "1234");
        // The loader is bound to ENTIDADE and to the period the generation below uses, so the
        // generated records fall in the competência the requests ask for.
        dados = new SimAmDados(dataSource, ENTIDADE, 2025, "07", 1);
        dados.carregar("base", "movimentacao-mensal");
        // Read before the updates below; otherwise the previous principals would be lost and could
        // not be restored.
        principais = dados.getJdbcTemplate().queryForList("select entidade from entidade where principal = 'S'", Long.class);
        // Clearing every flag first leaves ENTIDADE as the single principal row after the next
        // update.
        dados.getJdbcTemplate().update("update entidade set principal = 'N' where principal = 'S'");
        dados.getJdbcTemplate().update("update entidade set principal = 'S' where entidade = ?", ENTIDADE);
        SimamGeracaoDadosDTO geracao = new SimamGeracaoDadosDTO();
        geracao.setTipoArquivo(TipoArquivoSimAm.ARQUIVOS_DE_MOVIMENTACAO_MENSAL);
        geracao.setEntidade(ENTIDADE);
        geracao.setExercicio(2025L);
        geracao.setCompetencia(7L);
        geracao.setSubstituirCargaExistente(false);
        // With substituirCargaExistente false the generation is not asked to replace an existing
        // load; the listings and totals the tests check depend on what it produces from the
        // fixtures.
        simAmGeracaoDadosService.iniciarTarefa(geracao);
    }

    @AfterEach
    void limpar() throws Exception {
        // Data is removed before the principal flags are restored, through the same JdbcTemplate
        // the fixtures came from.
        dados.limpar();
        // Only the entidades saved in dados() get 'S' back.
        principais.forEach(e -> dados.getJdbcTemplate().update("update entidade set principal = 'S' where entidade = ?", e));
    }

    @Test
    void conferenciaComparaOValorDeCadaArquivoComOIntegrado() throws Exception {
        // Over the loaded month the 16 files add up to 1610 and each file matches its integrated
        // value, so the total difference is zero; LancamentoCredito holds 270 on both sides.
        conferencia("2025-07-01", "2025-07-31")
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.arquivos", hasSize(16)))
            .andExpect(jsonPath("$.arquivos[0].nome").value("LancamentoCredito"))
            .andExpect(jsonPath("$.arquivos[0].valorArquivo").value(270.0))
            .andExpect(jsonPath("$.arquivos[0].valorIntegrado").value(270.0))
            .andExpect(jsonPath("$.arquivos[13].nome").value("ArrecadacaoPorTipoCreditoDividaAtiva"))
            .andExpect(jsonPath("$.arquivos[13].valorArquivo").value(210.0))
            .andExpect(jsonPath("$.totalValorArquivo").value(1610.0))
            .andExpect(jsonPath("$.totalDiferenca").value(0.0));

        // a launch whose value no longer matches its parcels shows the difference
        dados.getJdbcTemplate().update("update tcelanccredito h set vllancamento = 300 where exists (select 1 from tcedebitolanccredito l"
            + " where l.idtcelanccredito = h.idtcelanccredito and l.iddebitoparcelareceita between ? and ?)", ENTIDADE * 1000, ENTIDADE * 1000 + 999);
        // The update reached the launches whose parcels have ids 9110000 to 9110999, that is
        // ENTIDADE × 1000 plus 0 to 999; 300 against the integrated 270 gives a difference of 30
        // on the first file and, with nothing else changed, 30 in total.
        conferencia("2025-07-01", "2025-07-31")
            .andExpect(jsonPath("$.arquivos[0].diferenca").value(30.0))
            .andExpect(jsonPath("$.totalDiferenca").value(30.0));

        // A month with no loaded records gives a zero total file value.
        conferencia("2025-08-01", "2025-08-31")
            .andExpect(jsonPath("$.totalValorArquivo").value(0.0));
    }

    @Test
    void cadaTipoDeRegistroEListadoEAlteradoPeloSeuServico() throws Exception {
        // Every constant of TipoRegistroSimAm must list at least one record, since listar() fails
        // on an empty page; one record of each type is changed and read back.
        for (TipoRegistroSimAm tipo : TipoRegistroSimAm.values()) {
            ObjectNode registro = (ObjectNode) listar(tipo).get(0);
            assertThat(registro.get("tipoRegistroSimAm").asText()).isEqualTo(tipo.name());
            assertThat(registro.get("idtce").asLong()).isEqualTo(ENTIDADE);
            // Field names differ per type, so the value and id fields are found by prefix; campo()
            // takes the first matching name in the JSON order, e.g. a record whose first "vl"
            // field is vlAtualizacao is changed on that field.
            String campoValor = campo(registro, "vl");
            String campoId = campo(registro, "idTce");
            // Adds one to the value, e.g. 270.00 becomes 271.00, so the saved value always differs
            // from the listed one.
            registro.put(campoValor, registro.get(campoValor).decimalValue().add(BigDecimal.ONE));

            // A successful update answers 200 with an empty error list for the single record sent.
            atualizar(registro).andExpect(status().isOk()).andExpect(jsonPath("$[0].erros", hasSize(0)));

            // The record is searched by id on a fresh listing rather than taken by position, so a
            // change in the page order after the update doesn't matter.
            JsonNode alterado = null;
            for (JsonNode item : listar(tipo)) {
                // Compared as JSON values, so the same id parsed from both listings matches.
                if (item.get(campoId).equals(registro.get(campoId))) {
                    alterado = item;
                }
            }
            assertThat(alterado).as(tipo.name()).isNotNull();
            // isEqualByComparingTo ignores scale, so 271.0 and 271.00 are equal; the type name
            // labels which type failed.
            assertThat(alterado.get(campoValor).decimalValue()).as(tipo.name()).isEqualByComparingTo(registro.get(campoValor).decimalValue());
        }
    }

    @Test
    void registroComValorInvalidoVoltaMarcadoENadaESalvo() throws Exception {
        // At least two monetary-update records are needed; the first is made valid and the second
        // invalid in three ways at once.
        ArrayNode atualizacoes = listar(TipoRegistroSimAm.ATUALIZACAO_MONETARIA_CREDITO);
        ObjectNode valido = (ObjectNode) atualizacoes.get(0);
        ObjectNode invalido = (ObjectNode) atualizacoes.get(1);
        valido.put("vlAtualizacao", 99);
        // A zero value, tipo 9 and a lei/ato code the entidade lacks each add one error.
        invalido.put("vlAtualizacao", 0);
        invalido.put("idTipoAtualizacaoCredito", 9);
        invalido.put("cdControleLeiAto", 123456789);

        // One bad record fails the whole request with 400: the valid record comes back without
        // errors and the invalid one with three messages in this order: tipo, value, lei/ato.
        atualizar(valido, invalido)
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$[0].erros", hasSize(0)))
            .andExpect(jsonPath("$[1].erros", hasSize(3)))
            .andExpect(jsonPath("$[1].erros[0]").value("idTipoAtualizacaoCredito inválido: 9."))
            .andExpect(jsonPath("$[1].erros[1]").value("vlAtualizacao deve ser maior que zero."))
            .andExpect(jsonPath("$[1].erros[2]").value("Lei/Ato 123456789 não cadastrado na entidade."));
        // Neither 99 nor 0 reached the table, so the valid record was not saved either; the ids
        // are concatenated straight from the listed JSON.
        assertThat(dados.contar("select count(*) from tceatualizamonecred where idtceatualizamonecred in ("
            + valido.get("idTceAtualizamoneCred") + ", " + invalido.get("idTceAtualizamoneCred") + ") and (vlatualizacao = 99 or vlatualizacao = 0)"))
            .isZero();

        // a record of another type is flagged too
        ObjectNode deducao = (ObjectNode) listar(TipoRegistroSimAm.DEDUCAO_CREDITO).get(0);
        // The first record is listed again because the earlier one was changed locally; the
        // message names ATUALIZACAO_MONETARIA_CREDITO, the first record's type, as the maintenance
        // being done, and flags the deduction sent second.
        atualizar(listar(TipoRegistroSimAm.ATUALIZACAO_MONETARIA_CREDITO).get(0), deducao)
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$[1].erros[0]").value("Registro do tipo DEDUCAO_CREDITO enviado na manutenção de ATUALIZACAO_MONETARIA_CREDITO."));

        // A tipo-registro code the endpoint does not accept is answered with 400 rather than an
        // empty page.
        mockMvc.perform(get(MANUTENCAO).param("exercicio", "2025").param("competencia", "7").param("tipo-registro", "13")
                .header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isBadRequest());
    }

    /**
     * Both dates go as ISO strings, authorized by the test's bearer token.
     */
    private ResultActions conferencia(String dataInicial, String dataFinal) throws Exception {
        return mockMvc.perform(get("/api/conferencia-sim-am").param("dataInicial", dataInicial).param("dataFinal", dataFinal)
            .header(HttpHeaders.AUTHORIZATION, bearer));
    }

    /**
     * Lists exercício 2025, competência 7, passing the type's numeric code, and requires a 200
     * answer.
     */
    private ArrayNode listar(TipoRegistroSimAm tipo) throws Exception {
        String resposta = mockMvc.perform(get(MANUTENCAO).param("exercicio", "2025").param("competencia", "7")
                .param("tipo-registro", tipo.getCodigo().toString()).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andReturn().getResponse().getContentAsString();
        // Only the "content" array of the response is used, so the records checked are those it
        // holds.
        ArrayNode conteudo = (ArrayNode) objectMapper.readTree(resposta).get("content");
        // An empty listing fails here, labelled with the type name.
        assertThat(conteudo).as(tipo.name()).isNotEmpty();
        return conteudo;
    }

    /**
     * The varargs array is written as one JSON array, so the positions $[i] in the response follow
     * the order of the arguments.
     */
    private ResultActions atualizar(JsonNode... registros) throws Exception {
        return mockMvc.perform(put(MANUTENCAO).header(HttpHeaders.AUTHORIZATION, bearer)
            .contentType(MediaType.APPLICATION_JSON)
            .content(objectMapper.writeValueAsString(registros)));
    }

    /**
     * Returns the first field name starting with prefixo, in the order the JSON node keeps its
     * fields.
     */
    private static String campo(JsonNode registro, String prefixo) {
        for (Iterator<String> nomes = registro.fieldNames(); nomes.hasNext(); ) {
            String nome = nomes.next();
            if (nome.startsWith(prefixo)) {
                return nome;
            }
        }
        // A record without such a field stops the test, with the prefix as the message.
        throw new IllegalStateException(prefixo);
    }
}
