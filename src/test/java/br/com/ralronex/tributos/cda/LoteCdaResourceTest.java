/*
 * Exercises the CDA lot REST endpoints through MockMvc with a freshly minted bearer token, on
 * debts committed by CdaTestData. It checks both the JSON responses and the rows left in the lot,
 * batch, async task and document tables. A created lot is found afterwards by matching its stored
 * filter against the initial cadastro code. The tests follow the lot's flow: simulate, optionally
 * revalidate the contribuintes, generate certificates, then print and download. Each stage changes
 * the lot's situação and what later calls accept.
 */
package br.com.ralronex.tributos.cda;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.asyncDispatch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.devtoken.DevToken;

import java.math.BigDecimal;
import java.net.URI;
import java.util.List;
import java.util.UUID;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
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
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.ResultActions;

/**
 * CDA lots (R22-R27) and the simulation job B4, on committed debts in dívida ativa. The test
 * profile runs jobs and async tasks on the calling thread.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class LoteCdaResourceTest {

    private static final String LOTES = "/api/lotes-cda";

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JdbcTemplate jdbc;

    private CdaTestData dados;

    private String bearer;

    @BeforeEach
    void preparar() throws Exception {
        dados = new CdaTestData(jdbc);
        // The token's user code, 1234, is what the lot later reports as its usuario.
        bearer = "Bearer " + DevToken.mint(UUID.randomUUID().toString(), "joao", "1234");
    }

    @Test
    void simulaOLoteComTodosOsProprietariosResumeERefazASimulacao() throws Exception {
        Long ana = dados.pessoa("Ana", true);
        Long bruno = dados.pessoa("Bruno", true);
        // The first cadastro's person is also its main owner, so that item lists two valid
        // persons, not three. The second cadastro lists only its person.
        Long cadastroA = dados.cadastro(ana, ana, bruno);
        Long cadastroB = dados.cadastro(bruno);
        dados.debitoDividaAtiva(cadastroA, new BigDecimal("100.00"));
        dados.debitoDividaAtiva(cadastroA, new BigDecimal("50.00"));
        dados.debitoDividaAtiva(cadastroB, new BigDecimal("30.00"));

        // With no valorMinimoCertidao, only the simulation step runs, and it leaves situação 2.
        Long lote = simular(dados.geracao(cadastroA, cadastroB, "\"incluiTodosProprietarios\":true"), cadastroA);

        assertThat(situacao(lote)).isEqualTo(2);
        assertThat(passos(lote)).containsExactly("simulacaoLoteCdaStep");
        // One item per cadastro, in sequence order, holding two debt details and one debt detail.
        assertThat(jdbc.queryForList("select i.idcadastrogeral from triblotecdaitem i where i.idlotecda = ? order by i.sequencia",
                Long.class, lote)).containsExactly(cadastroA, cadastroB);
        assertThat(jdbc.queryForList("select count(*) from triblotecdaitem i join triblotecdaitemdetalhe d on d.idlotecdaitem = i.id "
                + "where i.idlotecda = ? group by i.sequencia order by i.sequencia", Long.class, lote)).containsExactly(2L, 1L);
        assertThat(jdbc.queryForList("select p.idpessoa from triblotecdaitem i join triblotecdaitempessoa p on p.idlotecdaitem = i.id "
                + "where i.idlotecda = ? and p.valido = 'S' order by i.sequencia, p.id", Long.class, lote)).containsExactly(ana, bruno, bruno);

        // Worked totals: 100.00 + 50.00 + 30.00 = 180.00 of principal. Since juros() is exact per
        // debt, juros(180.00) equals the sum of the three debts' juros. Two distinct persons give
        // two contribuintes.
        mockMvc.perform(get(LOTES + "/" + lote + "/resumo").header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.situacao").value(2))
            .andExpect(jsonPath("$.quantidadeCertidoes").value(2))
            .andExpect(jsonPath("$.quantidadeDebitos").value(3))
            .andExpect(jsonPath("$.quantidadeContribuintes").value(2))
            .andExpect(jsonPath("$.valorJuros").value(dados.juros(new BigDecimal("180.00")).doubleValue()))
            .andExpect(jsonPath("$.valorTotal").value(new BigDecimal("180.00").add(dados.juros(new BigDecimal("180.00"))).doubleValue()));
        // The search parameter filters items by sequence. Item 2 is the second cadastro, with its
        // single 30.00 debt.
        mockMvc.perform(get(LOTES + "/" + lote + "/itens").param("search", "sequencia==2").header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.totalElements").value(1))
            .andExpect(jsonPath("$.content[0].cadastroGeral.cadastroGeral").value(cadastroB))
            .andExpect(jsonPath("$.content[0].itemDetalhes[0].valor").value(30.00))
            .andExpect(jsonPath("$.content[0].itemDetalhes[0].valorJuros").value(dados.juros(new BigDecimal("30.00")).doubleValue()));
        // An id that no lot has gives 404.
        mockMvc.perform(get(LOTES + "/-1/resumo").header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isNotFound());

        // Redoing a simulation is addressed by the lot's stored job execution id, not by the lot
        // id.
        Long execucao = jdbc.queryForObject("select idjob from triblotecda where id = ?", Long.class, lote);
        mockMvc.perform(post(LOTES + "/refazer-simulacao/" + execucao).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isCreated());
        // The redone lot carries the same filter, so the search finds two lots ordered by id, with
        // the new one last.
        List<Long> lotes = lotes(cadastroA);
        assertThat(lotes).hasSize(2);
        Long refeito = lotes.get(1);
        assertThat(situacao(refeito)).isEqualTo(2);
        assertThat(jdbc.queryForObject("select count(*) from triblotecdaitempessoa p join triblotecdaitem i on i.id = p.idlotecdaitem "
                + "where i.idlotecda = ?", Long.class, refeito)).isEqualTo(3L);
    }

    @Test
    void oValorMinimoRemoveAsCertidoesAbaixoDeleEUmPassoComErroMarcaOLote() throws Exception {
        Long ana = dados.pessoa("Ana", true);
        Long cadastroA = dados.cadastro(ana);
        Long cadastroB = dados.cadastro(ana);
        dados.debitoDividaAtiva(cadastroA, new BigDecimal("100.00"));
        dados.debitoDividaAtiva(cadastroA, new BigDecimal("50.00"));
        dados.debitoDividaAtiva(cadastroB, new BigDecimal("30.00"));

        // Certificates per cadastro, with their juros: the one of 150.00 stays, the one of 30.00 goes.
        Long lote = simular(dados.geracao(cadastroA, cadastroB, "\"valorMinimoCertidao\":100"), cadastroA);
        assertThat(situacao(lote)).isEqualTo(2);
        // A minimum adds the filtering step after the simulation step.
        assertThat(passos(lote)).containsExactly("simulacaoLoteCdaStep", "filtroValorMinimoCdaStep");
        // The due date lies less than two years back, so 30.00 plus 1% a month never reaches 100,
        // while 150.00 always does.
        assertThat(jdbc.queryForList("select idcadastrogeral from triblotecdaitem where idlotecda = ?", Long.class, lote))
            .containsExactly(cadastroA);

        // One certificate per debt, the minimum being the total of the 50.00 one with its juros: that
        // one stays (a total equal to the minimum), the 30.00 one goes.
        BigDecimal minimo = new BigDecimal("50.00").add(dados.juros(new BigDecimal("50.00")));
        Long individual = simular(dados.geracao(cadastroA, cadastroB, "\"cdaIndividual\":true,\"valorMinimoCertidao\":" + minimo), cadastroA);
        // compareTo compares the values regardless of scale, so the column's scale does not
        // matter.
        assertThat(jdbc.queryForList("select d.valor from triblotecdaitem i join triblotecdaitemdetalhe d on d.idlotecdaitem = i.id "
                + "where i.idlotecda = ? order by d.valor", BigDecimal.class, individual))
            .usingElementComparator(BigDecimal::compareTo).containsExactly(new BigDecimal("50.00"), new BigDecimal("100.00"));

        // A cadastro with no one answering for it makes the simulation step fail.
        Long semResponsavel = dados.cadastro(null);
        dados.debitoDividaAtiva(semResponsavel, new BigDecimal("10.00"));
        // Situação 6 is what a failed step leaves on the lot, and the batch execution the lot
        // points to is FAILED.
        Long comErro = simular(dados.geracao(semResponsavel, semResponsavel, ""), semResponsavel);
        assertThat(situacao(comErro)).isEqualTo(6);
        assertThat(jdbc.queryForObject("select j.status from triblotecda l join trib_job_execution j on j.job_execution_id = l.idjob "
                + "where l.id = ?", String.class, comErro)).isEqualTo("FAILED");
        // A failed lot may be deleted, and its row is gone afterwards.
        mockMvc.perform(delete(LOTES + "/" + comErro).header(HttpHeaders.AUTHORIZATION, bearer)).andExpect(status().isOk());
        assertThat(jdbc.queryForObject("select count(*) from triblotecda where id = ?", Long.class, comErro)).isZero();

        // No debt matches: nothing is saved.
        Long semDebitos = dados.cadastro(ana);
        // The request is rejected before any lot is stored, so the filter search finds none.
        postar(LOTES + "/gerar-simulacao", dados.geracao(semDebitos, semDebitos, ""))
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message").value(containsString("Não foi encontrado nenhum débito")));
        assertThat(lotes(semDebitos)).isEmpty();
    }

    @Test
    void leBuscaERemoveLotesConformeASituacao() throws Exception {
        Long ana = dados.pessoa("Ana", true);
        Long cadastro = dados.cadastro(ana);
        dados.debitoDividaAtiva(cadastro, new BigDecimal("25.00"));
        Long lote = simular(dados.geracao(cadastro, cadastro, ""), cadastro);

        // The stored filter is the posted JSON, so it holds the initial code. The simulation
        // execution appears nested in the lot.
        mockMvc.perform(get(LOTES + "/" + lote).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.situacao").value(2))
            .andExpect(jsonPath("$.usuario").value("1234"))
            .andExpect(jsonPath("$.filtro").value(containsString("\"cadastroGeralInicial\":" + cadastro)))
            .andExpect(jsonPath("$.batchJobExecutionSimulacao.status").value("COMPLETED"));
        // The list endpoint accepts the same search syntax as the items endpoint.
        mockMvc.perform(get(LOTES).param("search", "id==" + lote).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.totalElements").value(1));

        // Only a lot whose simulation ended (generated or failed) can be removed.
        jdbc.update("update triblotecda set situacao = 1 where id = ?", lote);
        // For situação 1, the refusal message names that state.
        mockMvc.perform(delete(LOTES + "/" + lote).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message").value(containsString("Gerando Simulação")));
        jdbc.update("update triblotecda set situacao = 2 where id = ?", lote);
        mockMvc.perform(delete(LOTES + "/" + lote).header(HttpHeaders.AUTHORIZATION, bearer)).andExpect(status().isOk());
        // Deleting a lot also removes its items.
        assertThat(jdbc.queryForObject("select count(*) from triblotecdaitem where idlotecda = ?", Long.class, lote)).isZero();
        assertThat(lotes(cadastro)).isEmpty();
    }

    @Test
    void geraAsCertidoesDepoisDeRevalidarOsContribuintes() throws Exception {
        // This person is given a CPF with a wrong check digit.
        Long carla = dados.pessoa("Carla", false);
        Long davi = dados.pessoa("Davi", true);
        Long cadastroA = dados.cadastro(carla);
        Long cadastroB = dados.cadastro(davi);
        dados.debitoDividaAtiva(cadastroA, new BigDecimal("70.00"));
        dados.debitoDividaAtiva(cadastroB, new BigDecimal("40.00"));
        String geracao = dados.geracao(cadastroA, cadastroB, "");
        Long lote = simular(geracao, cadastroA);

        // Certificates are refused while a person on an item has an invalid document number.
        postar(LOTES + "/" + lote + "/gerar-certidoes", "")
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message").value(containsString("CPF/CNPJ válido")));
        // Revalidation rereads the persons and reports the counts. The invalid person gets a
        // message stored on its item person row.
        postar(LOTES + "/" + lote + "/revalidar-dados-contribuintes", "")
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.quantidadeValidos").value(1))
            .andExpect(jsonPath("$.quantidadeInvalidos").value(1));
        assertThat(jdbc.queryForObject("select p.mensageminvalida from triblotecdaitempessoa p join triblotecdaitem i on i.id = p.idlotecdaitem "
                + "where i.idlotecda = ? and p.idpessoa = ?", String.class, lote, carla)).contains("CPF/CNPJ inválido");
        // Once the number is corrected in the person row, the second revalidation counts both
        // persons as valid.
        dados.corrigeCpf(carla);
        postar(LOTES + "/" + lote + "/revalidar-dados-contribuintes", "")
            .andExpect(jsonPath("$.quantidadeValidos").value(2))
            .andExpect(jsonPath("$.quantidadeInvalidos").value(0));

        // Situação 4 after generation. The value is the principal, 70.00 + 40.00 = 110.00, and
        // juros is computed on that sum.
        postar(LOTES + "/" + lote + "/gerar-certidoes", "")
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.situacao").value(4))
            .andExpect(jsonPath("$.quantidadeCertidoesGeradas").value(2))
            .andExpect(jsonPath("$.valor").value(110.00))
            .andExpect(jsonPath("$.valorJuros").value(dados.juros(new BigDecimal("110.00")).doubleValue()));
        // Each item points at its generated document of type 6, issued to the cadastro's person,
        // in item order.
        assertThat(jdbc.queryForList("select d.pessoa from triblotecdaitem i join tribdocumento d on d.idkey = i.iddocumento "
                + "where i.idlotecda = ? and d.tipodocumento = 6 order by i.sequencia", Long.class, lote)).containsExactly(carla, davi);
        // The document items carry the same principal and juros that the response reported.
        assertThat(jdbc.queryForObject("select sum(di.valor + di.valorjuros) from triblotecdaitem i join tribdocumento d on d.idkey = i.iddocumento "
                + "join tribdocumentoitemdividaativa di on di.entidade = d.entidade and di.exercicio = d.exercicio "
                + "and di.tipodocumento = d.tipodocumento and di.documento = d.documento where i.idlotecda = ?", BigDecimal.class, lote))
            .isEqualByComparingTo(new BigDecimal("110.00").add(dados.juros(new BigDecimal("110.00"))));
        // Once its certificates exist, a lot can neither generate them again nor be deleted.
        postar(LOTES + "/" + lote + "/gerar-certidoes", "").andExpect(status().isBadRequest());
        mockMvc.perform(delete(LOTES + "/" + lote).header(HttpHeaders.AUTHORIZATION, bearer)).andExpect(status().isBadRequest());
        // The debts are in certificates now: a new simulation of them finds nothing.
        postar(LOTES + "/gerar-simulacao", geracao).andExpect(status().isBadRequest());
    }

    @Test
    void imprimeAsCertidoesDoLoteNumSoPdfEDaOEnderecoParaBaixalo() throws Exception {
        Long davi = dados.pessoa("Davi", true);
        Long elisa = dados.pessoa("Elisa", true);
        Long cadastroA = dados.cadastro(davi);
        Long cadastroB = dados.cadastro(elisa);
        dados.debitoDividaAtiva(cadastroA, new BigDecimal("70.00"));
        dados.debitoDividaAtiva(cadastroB, new BigDecimal("40.00"));
        Long lote = simular(dados.geracao(cadastroA, cadastroB, ""), cadastroA);
        postar(LOTES + "/" + lote + "/gerar-certidoes", "").andExpect(status().isOk());

        // Printing starts an async request. The dispatch below completes it, and the file id is
        // already stored on the lot by then.
        MvcResult impressao = mockMvc.perform(get(LOTES + "/" + lote + "/imprimirCdaLote").param("totalCdas", "10")
                .param("sort", "sequencia,desc").header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(request().asyncStarted())
            .andReturn();
        mockMvc.perform(asyncDispatch(impressao)).andExpect(status().isOk());
        String arquivo = jdbc.queryForObject("select cast(idarquivoimpressao as varchar) from triblotecda where id = ?", String.class, lote);
        assertThat(arquivo).isNotNull();
        // The async task records the lot id under the key ID_LOTE_CDA and ends FINALIZADA.
        assertThat(jdbc.queryForObject("select e.situacao from tribtarefaassincronaexecucao e join tribtarefaassincronaparametro p "
                + "on p.idtarefaassincrona = e.idtarefaassincrona where p.chave = 'ID_LOTE_CDA' and p.valor = ?", String.class, lote.toString()))
            .isEqualTo("FINALIZADA");

        // The download endpoint answers with a URL as plain text. Only its raw path is requested
        // again, because MockMvc serves paths of this application.
        String url = mockMvc.perform(get(LOTES + "/" + arquivo + "/download").header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andReturn().getResponse().getContentAsString();
        byte[] pdf = mockMvc.perform(get(URI.create(url).getRawPath()))
            .andExpect(status().isOk())
            .andReturn().getResponse().getContentAsByteArray();
        // One page per certificate. The descending sort puts the second item's person first, and
        // amounts print with a comma as the decimal separator.
        try (PDDocument documento = PDDocument.load(pdf)) {
            assertThat(documento.getNumberOfPages()).isEqualTo(2);
            String texto = new PDFTextStripper().getText(documento);
            assertThat(texto.indexOf("Elisa")).isLessThan(texto.indexOf("Davi"));
            assertThat(texto).contains("Certidão de Dívida Ativa nº", "70,00", "40,00");
        }
        // A file id that is not a UUID is rejected with 400.
        mockMvc.perform(get(LOTES + "/nao-e-uuid/download").header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isBadRequest());
    }

    private Long simular(String geracao, Long cadastroInicial) throws Exception {
        // Expects 201, and the lot is already finished when the call returns.
        postar(LOTES + "/gerar-simulacao", geracao).andExpect(status().isCreated());
        List<Long> lotes = lotes(cadastroInicial);
        // The newest lot with this initial cadastro is the last one by id.
        return lotes.get(lotes.size() - 1);
    }

    private List<Long> lotes(Long cadastroInicial) {
        // The trailing comma stops a code from matching longer codes that start with it, e.g.
        // 930000001 against 9300000012. This works because geracao always puts another field after
        // the initial code.
        return jdbc.queryForList("select id from triblotecda where filtro like ? order by id", Long.class,
                "%\"cadastroGeralInicial\":" + cadastroInicial + ",%");
    }

    private Integer situacao(Long lote) {
        return jdbc.queryForObject("select situacao from triblotecda where id = ?", Integer.class, lote);
    }

    private List<String> passos(Long lote) {
        // Step names in execution order, found through the job execution id stored on the lot.
        return jdbc.queryForList("select s.step_name from triblotecda l join trib_step_execution s on s.job_execution_id = l.idjob "
                + "where l.id = ? order by s.step_execution_id", String.class, lote);
    }

    private ResultActions postar(String caminho, String corpo) throws Exception {
        // Every POST sends JSON and the bearer token. Actions that take no input are sent with an
        // empty body.
        return mockMvc.perform(post(caminho).header(HttpHeaders.AUTHORIZATION, bearer)
                .contentType(MediaType.APPLICATION_JSON).content(corpo));
    }
}
