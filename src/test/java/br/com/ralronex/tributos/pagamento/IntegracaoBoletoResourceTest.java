/*
 * Exercises the boleto integration endpoints against two local HTTP servers: one answers as bank
 * 341's OAuth token endpoint and PIX API, the other as bank 748's boleto registration API. Before
 * each test, the TRIBUTARIO rows of tribparametrogeral listed in PARAMETROS are saved and pointed
 * at those servers, and the entidade's PIX parameters get a generated PKCS12 certificate. After
 * each test, the saved values are written back and both servers are closed. The tests set the
 * convênio's bank and flags directly in tribconvenio, create debts with boletos through
 * PagamentoTestData, call the endpoints with a bearer token, and check both the database rows and
 * what the servers recorded.
 */
package br.com.ralronex.tributos.pagamento;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.ralronex.devtoken.DevToken;
import br.com.ralronex.stubs.itau.ItauPixApiStandIn;
import br.com.ralronex.stubs.sicredi.SicrediCobrancaApiStandIn;

import com.fasterxml.jackson.databind.JsonNode;
import com.jayway.jsonpath.JsonPath;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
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
 * Boleto registration and PIX at the banks (R28-R33, B5) against the PIX API and boleto
 * registration API stand-ins, which the parameter rows point at for the duration of each test.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class IntegracaoBoletoResourceTest {

    /**
     * The base path, to which ids and actions are appended, for example API + boleto +
     * "/geraqrcodepix".
     */
    private static final String API = "/api/integracao-boleto/";

    /**
     * The parameters saved before each test and restored after it; PERMITE_REGISTRO_SEM_QRCODE is
     * only saved in setup, and the registration test is the one that sets it.
     */
    private static final List<String> PARAMETROS = List.of("BOLETO_ITAU_OAUTH_URL", "BOLETO_ITAU_OAUTH_CLIENTID",
            "BOLETO_ITAU_OAUTH_CLIENTSECRET", "BOLETO_ITAU_API_PIX_URL", "REMESSA_URL_SICREDI_LOGIN", "CHAVE_MASTER_SICREDI",
            "REMESSA_URL_SICREDI_EMISSAO", "REMESSA_URL_SICREDI_COMANDO_INSTRUCAO", "PERMITE_REGISTRO_SEM_QRCODE");

    /**
     * The certificate bytes, generated once by certificado() and shared by every test in the JVM.
     */
    private static byte[] certificado;

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * The bank 341 server, started in each BeforeEach and closed in the AfterEach; it keeps the
     * charges it receives and counts the tokens it issues.
     */
    private ItauPixApiStandIn itau;

    /**
     * The bank 748 server, with the same lifecycle; it keeps the registered boletos and counts the
     * logins.
     */
    private SicrediCobrancaApiStandIn sicredi;

    /**
     * The value each parameter had before the test, read as min(valor); restoring writes these
     * back with plain updates.
     */
    private final Map<String, String> parametrosAnteriores = new HashMap<>();

    private PagamentoTestData dados;

    private String bearer;

    /**
     * Today's date, taken when the instance is built; JUnit builds an instance for each test
     * method, so it is the day that test runs.
     */
    private final LocalDate hoje = LocalDate.now();

    @BeforeEach
    void apontarParametrosParaOsStandIns() throws Exception {
        // Both servers start first, because the parameters below need their base URLs; the client
        // id and secret passed here match the values written into the parameters.
        itau = ItauPixApiStandIn.start(0, "cliente-teste", "segredo-teste");
        sicredi = SicrediCobrancaApiStandIn.start(0, "master-teste");
        // Saves every parameter's current value before anything is overwritten.
        PARAMETROS.forEach(parametro -> parametrosAnteriores.put(parametro, jdbc.queryForObject(
                "select min(valor) from tribparametrogeral where modulo = 'TRIBUTARIO' and parametro = ?", String.class, parametro)));
        atualizar("BOLETO_ITAU_OAUTH_URL", itau.getUrlBase() + "/oauth/token");
        atualizar("BOLETO_ITAU_OAUTH_CLIENTID", "cliente-teste");
        atualizar("BOLETO_ITAU_OAUTH_CLIENTSECRET", "segredo-teste");
        atualizar("BOLETO_ITAU_API_PIX_URL", itau.getUrlBase() + "/pix/v2");
        atualizar("REMESSA_URL_SICREDI_LOGIN", sicredi.getUrlBase() + "/autenticacao");
        atualizar("CHAVE_MASTER_SICREDI", "master-teste");
        atualizar("REMESSA_URL_SICREDI_EMISSAO", sicredi.getUrlBase() + "/emissao");
        atualizar("REMESSA_URL_SICREDI_COMANDO_INSTRUCAO", sicredi.getUrlBase() + "/comandoInstrucao");
        // A token kept by an earlier run was signed by another stand-in.
        jdbc.update("delete from tribintegracaotoken where banco = 341");

        // New debts, convênio, bank account and entidade for this test.
        dados = new PagamentoTestData(jdbc);
        bearer = "Bearer " + DevToken.mint(UUID.randomUUID().toString(), "joao", "1234");
        // Makes sure banks 341 and 748 both exist, inserting only the missing ones, since the
        // tests switch convênios between them.
        jdbc.update("insert into tribbanco (banco, descricao) select v.banco, v.descricao from (values (341, 'Banco 341'), (748, 'Banco 748')) "
                + "as v(banco, descricao) where not exists (select 1 from tribbanco b where b.banco = v.banco)");
        // Creates the entidade's PIX parameter row when it is missing, so the update below always
        // finds a row.
        jdbc.update("insert into tribparametropix (entidade) select ? where not exists (select 1 from tribparametropix where entidade = ?)",
                dados.entidade, dados.entidade);
        // Stores the generated certificate, its password and a file name on the entidade's PIX
        // parameters.
        jdbc.update("update tribparametropix set certificadoitau = ?, senhacertificadoitau = 'senha-teste', "
                + "nomearquivocertificadoitau = 'cliente.p12' where entidade = ?", certificado(), dados.entidade);
    }

    @AfterEach
    void restaurar() {
        // Writes each saved value back and then closes both servers; as an AfterEach it runs even
        // when the test failed.
        parametrosAnteriores.forEach(this::atualizar);
        itau.close();
        sicredi.close();
    }

    @Test
    void geraOQrCodePixDoBoletoNoBancoComOTokenGuardado() throws Exception {
        // Puts the convênio on bank 341 with PIX turned on.
        convenioItau();
        // A debt with a 45.00 boleto due in ten days.
        PagamentoTestData.Debito primeiro = dados.debitoComBoleto(new BigDecimal("45.00"), hoje.plusDays(10));

        String resposta = gerarQrCode(primeiro.boleto);
        // The txid must be 32 lowercase hex characters.
        String txid = JsonPath.read(resposta, "$.txid");
        assertThat(txid).matches("[0-9a-f]{32}");
        assertThat((String) JsonPath.read(resposta, "$.textoQrCode")).startsWith("000201").contains(txid.substring(0, 25));
        // The boleto stores the txid and the QR text that the endpoint returned.
        assertThat(jdbc.queryForMap("select txidpix, textoqrcode, valorbloqueto from tribbloqueto where id = ?", primeiro.boleto))
            .containsEntry("txidpix", txid).containsEntry("textoqrcode", JsonPath.read(resposta, "$.textoQrCode"));
        // The charge as the server received it: a value of 45.00, the due date in ISO form, and
        // the debtor name from the test data.
        JsonNode cobranca = itau.getCobranca(txid);
        assertThat(cobranca.path("valor").path("original").asText()).isEqualTo("45.00");
        assertThat(cobranca.path("calendario").path("dataDeVencimento").asText()).isEqualTo(primeiro.vencimento.toString());
        assertThat(cobranca.path("devedor").path("nome").asText()).isEqualTo("Contribuinte de teste");
        // The boleto's latest log row records a GERA_PIX PUT to /pix/v2/cobv/<txid> with no error.
        assertThat(jdbc.queryForMap("select tipo, httpmethod, urlrequest, descricaoerro from tribintegracaoboletopixlog where bloqueto = ? "
                + "order by id desc limit 1", primeiro.boleto))
            .containsEntry("tipo", "GERA_PIX").containsEntry("httpmethod", "PUT")
            .containsEntry("urlrequest", itau.getUrlBase() + "/pix/v2/cobv/" + txid).containsEntry("descricaoerro", null);
        // The first call caused exactly one token to be issued.
        assertThat(itau.getTokensEmitidos()).isEqualTo(1);

        // A valid token is reused; an expired one is renewed.
        gerarQrCode(dados.debitoComBoleto(new BigDecimal("10.00"), hoje.plusDays(10)).boleto);
        // The second boleto reuses the stored token, so the count stays at 1.
        assertThat(itau.getTokensEmitidos()).isEqualTo(1);
        String tokenAnterior = jdbc.queryForObject("select valor from tribintegracaotoken where banco = 341", String.class);
        // Moving the expiry a minute into the past makes the next call fetch a new token.
        jdbc.update("update tribintegracaotoken set expiracao = now() - interval '1 minute' where banco = 341");
        gerarQrCode(dados.debitoComBoleto(new BigDecimal("11.00"), hoje.plusDays(10)).boleto);
        assertThat(itau.getTokensEmitidos()).isEqualTo(2);
        // The renewed token replaces the old row instead of adding one: bank 341 still has a
        // single row, now with a different value.
        assertThat(jdbc.queryForObject("select count(*) from tribintegracaotoken where banco = 341", Integer.class)).isEqualTo(1);
        assertThat(jdbc.queryForObject("select valor from tribintegracaotoken where banco = 341", String.class)).isNotEqualTo(tokenAnterior);
    }

    @Test
    void recusaBoletoDeConvenioSemPixOuSemRegistroOnlineEMostraOErroDoBanco() throws Exception {
        convenioItau();
        // Turns PIX off on the convênio.
        jdbc.update("update tribconvenio set utilizapix = 'N' where id = ?", dados.convenio);
        PagamentoTestData.Debito semPix = dados.debitoComBoleto(new BigDecimal("45.00"), hoje.plusDays(10));
        // geraqrcodepix answers 500 with a message naming the convênio; registrageraqrcodepix
        // answers 400 because the convênio is not set for online registration.
        mockMvc.perform(post(API + semPix.boleto + "/geraqrcodepix").header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isInternalServerError())
            .andExpect(jsonPath("$.message").value("Integração PIX desabilitada para o convênio Convênio " + dados.convenio + "."));
        mockMvc.perform(post(API + semPix.boleto + "/registrageraqrcodepix").header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message").value("O convênio do boleto não está configurado para registro on-line: Convênio " + dados.convenio));

        // The bank refuses a charge without value; its error body becomes the message.
        jdbc.update("update tribconvenio set utilizapix = 'S' where id = ?", dados.convenio);
        // A 0.00 boleto, whose value the server refuses.
        PagamentoTestData.Debito semValor = dados.debitoComBoleto(new BigDecimal("0.00"), hoje.plusDays(10));
        String erro = "Cobrança inválida - A requisição que busca alterar ou criar uma cobrança não respeita o schema. - "
                + "valor.original: O valor deve ser positivo, com duas casas decimais.";
        // The server's refusal comes back as a 400 with this text as its message.
        mockMvc.perform(post(API + semValor.boleto + "/geraqrcodepix").header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message").value(erro));
        // The log keeps the same text along with the raw response, which carries status 400; the
        // boleto gets no QR text.
        Map<String, Object> log = jdbc.queryForMap("select descricaoerro, jsonresponse from tribintegracaoboletopixlog where bloqueto = ? "
                + "order by id desc limit 1", semValor.boleto);
        assertThat(log).containsEntry("descricaoerro", erro);
        assertThat((String) log.get("jsonresponse")).contains("\"status\":400");
        assertThat(jdbc.queryForObject("select textoqrcode from tribbloqueto where id = ?", String.class, semValor.boleto)).isNull();
    }

    @Test
    void registraOBoletoNoBancoEAlteraOVencimento() throws Exception {
        // Sets the convênio up for online registration at bank 748; the agência number is needed
        // to look the boleto up on the server.
        String agencia = convenioSicredi();
        // Lets registration succeed without a QR code.
        atualizar("PERMITE_REGISTRO_SEM_QRCODE", "S");
        PagamentoTestData.Debito debito = dados.debitoComBoleto(new BigDecimal("80.00"), hoje.plusDays(10));

        // Bank 748 has no PIX here, so the answer has no textoQrCode.
        mockMvc.perform(post(API + debito.boleto + "/registrageraqrcodepix").header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.textoQrCode").doesNotExist());
        // The bank has no PIX integration here and the parameter lets the boleto go without a QR code: it is
        // registered at the bank with its new nosso número and barcode, which the boleto keeps.
        Map<String, Object> boleto = jdbc.queryForMap("select nossonumero, dvnossonumero, codigobarras from tribbloqueto where id = ?", debito.boleto);
        String nossoNumero = (String) boleto.get("nossonumero");
        // The nosso número is the exercicio's last two digits followed by seven digits, and it
        // ends with its stored check digit.
        assertThat(nossoNumero).matches(String.valueOf(dados.exercicio).substring(2) + "\\d{7}").endsWith((String) boleto.get("dvnossonumero"));
        JsonNode registrado = sicredi.getBoleto(agencia, "02", "12345", nossoNumero);
        // A 44-digit barcode that starts with 748, holds the 80.00 value as 0000008000, and equals
        // the barcode the boleto stores.
        assertThat(registrado.path("codigoBarra").asText()).matches("748\\d{41}").contains("0000008000").isEqualTo(boleto.get("codigobarras"));
        assertThat(registrado.path("linhaDigitavel").asText()).matches("\\d{47}");
        assertThat(registrado.path("nome").asText()).isEqualTo("Contribuinte de teste");
        // The bank's emission answer is kept for each boleto and exercicio, with the returned
        // nosso número and barcode.
        assertThat(jdbc.queryForMap("select nossonumeroretornado, codigobarra from tribemissaorespostasicredi where bloqueto = ? "
                + "and exerciciobloqueto = ?", debito.boleto, dados.exercicio))
            .containsEntry("nossonumeroretornado", nossoNumero).containsEntry("codigobarra", registrado.path("codigoBarra").asText());

        // With the PIX of the convênio's bank, the registered boleto gets its QR code and keeps the bank's barcode.
        atualizar("PERMITE_REGISTRO_SEM_QRCODE", "N");
        // Moves the convênio to bank 341 with the CNPJ as its PIX key, keeping the 748
        // registration settings.
        jdbc.update("update tribconvenio set banco = 341, chavepix = ? where id = ?", dados.cnpj, dados.convenio);
        PagamentoTestData.Debito comPix = dados.debitoComBoleto(new BigDecimal("30.00"), hoje.plusDays(10));
        // past six digits, the sequence's last six make the nosso número
        Long sequencial = jdbc.queryForObject("select setval('s05sicrediseq_" + dados.exercicio + "', nextval('s05sicrediseq_"
                + dados.exercicio + "') + 1000000)", Long.class) + 1;
        String txid = JsonPath.read(mockMvc.perform(post(API + comPix.boleto + "/registrageraqrcodepix").header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andReturn().getResponse().getContentAsString(), "$.txid");
        Map<String, Object> comQrCode = jdbc.queryForMap("select txidpix, textoqrcode, nossonumero, codigobarras from tribbloqueto where id = ?", comPix.boleto);
        assertThat(comQrCode).containsEntry("txidpix", txid);
        // Only the sequence's last six digits follow the two-digit year: for example, 1000123 %
        // 1000000 = 123, which is written as 000123.
        assertThat((String) comQrCode.get("nossonumero")).startsWith(String.valueOf(dados.exercicio).substring(2) + String.format("%06d", sequencial % 1000000));
        // The charge at bank 341 holds 30.00, and the stored barcode is the one bank 748
        // registered.
        assertThat(itau.getCobranca(txid).path("valor").path("original").asText()).isEqualTo("30.00");
        assertThat(sicredi.getBoleto(agencia, "02", "12345", (String) comQrCode.get("nossonumero")).path("codigoBarra").asText())
            .isEqualTo(comQrCode.get("codigobarras"));
        // The convênio goes back to bank 748, so the due-date change below is made with bank 748
        // settings, where the first boleto was registered.
        jdbc.update("update tribconvenio set banco = 748 where id = ?", dados.convenio);

        LocalDate vencimento = hoje.plusDays(20);
        // Changing the first boleto's due date to twenty days ahead updates both the row and the
        // registered boleto, which the server shows as dd/MM/yyyy.
        mockMvc.perform(put(API + debito.boleto + "/alterarvencimento/" + vencimento).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andExpect(content().string("Boleto alterado com sucesso"));
        assertThat(jdbc.queryForObject("select datavencimento from tribbloqueto where id = ?", LocalDate.class, debito.boleto)).isEqualTo(vencimento);
        assertThat(sicredi.getBoleto(agencia, "02", "12345", nossoNumero).path("dataVencimento").asText())
            .isEqualTo(vencimento.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
        // Every bank 748 call in the test shared a single login.
        assertThat(sicredi.getLogins()).isEqualTo(1);

        // A date the bank refuses: its error is recorded and becomes the message; the boleto keeps its date.
        mockMvc.perform(put(API + debito.boleto + "/alterarvencimento/" + hoje.minusDays(1)).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isBadRequest())
            .andExpect(jsonPath("$.message").value("Erro ao alterar o vencimento do boleto registrado SICREDI: E0005 - "
                    + "Data de vencimento inválida ou anterior à data atual. - dataVencimento"));
        // The bank's error is stored under the nosso número with its code, HTTP status and field;
        // one online registration error row is kept for the boleto, and its due date stays
        // unchanged.
        assertThat(jdbc.queryForMap("select codigo, codigohttp, parametro from triberroregistrosicredi where nossonumero = ? order by id desc limit 1",
                nossoNumero)).containsEntry("codigo", "E0005").containsEntry("codigohttp", 400).containsEntry("parametro", "dataVencimento");
        assertThat(jdbc.queryForObject("select count(*) from triberroboletoregistroonline where idboleto = ?", Integer.class, debito.boleto))
            .isEqualTo(1);
        assertThat(jdbc.queryForObject("select datavencimento from tribbloqueto where id = ?", LocalDate.class, debito.boleto)).isEqualTo(vencimento);
    }

    @Test
    void consultaOPagamentoPixNoBanco() throws Exception {
        convenioItau();
        PagamentoTestData.Debito debito = dados.debitoComBoleto(new BigDecimal("45.00"), hoje.plusDays(10));
        String txid = JsonPath.read(gerarQrCode(debito.boleto), "$.txid");
        // The lookup is made for the convênio, with either txid or e2eId as the request parameter.
        String consulta = API + "consultarpagamentopix/" + dados.convenio;

        // An unpaid charge answers N with the ATIVA situation.
        mockMvc.perform(get(consulta).param("txid", txid).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.pago").value("N"))
            .andExpect(jsonPath("$.mensagem").value("Cobrança " + txid + " na situação ATIVA."));
        // Pays the charge on the server and gets back its endToEndId.
        String endToEndId = itau.pagar(txid, "45.00");
        mockMvc.perform(get(consulta).param("txid", txid).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(jsonPath("$.pago").value("S"));
        // Looking it up by e2eId also finds it paid, and the message ends with the paid value.
        mockMvc.perform(get(consulta).param("e2eId", endToEndId).header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(jsonPath("$.pago").value("S"))
            .andExpect(jsonPath("$.mensagem").value(org.hamcrest.Matchers.endsWith("valor 45.00.")));
        // An unknown txid still answers 200, with N and the bank's not-found message.
        mockMvc.perform(get(consulta).param("txid", "naoexiste00000000000000000000").header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.pago").value("N"))
            .andExpect(jsonPath("$.mensagem").value("Cobrança não encontrada - Não há cobrança com o txid naoexiste00000000000000000000."));
    }

    @Test
    void registraComoPagoOPixQueOBancoEnviaAoWebhook() throws Exception {
        // Only PIX is turned on; the webhook requests send no authorization header.
        jdbc.update("update tribconvenio set utilizapix = 'S' where id = ?", dados.convenio);
        PagamentoTestData.Debito debito = dados.debitoComBoleto(new BigDecimal("45.00"), hoje.plusDays(5));
        // A GET on the webhook path answers 200 without a token.
        mockMvc.perform(get(API + dados.convenio + "/webhook")).andExpect(status().isOk());

        // A PIX notice for the boleto's txid, with an endToEndId built from the boleto id and a
        // time of 10:15 UTC today.
        String pix = String.format("{\"pix\":[{\"endToEndId\":\"E2E%d\",\"txid\":\"%s\",\"valor\":\"45.00\",\"horario\":\"%sT10:15:00.000Z\"}]}",
                debito.boleto, debito.txid, hoje);
        // The webhook returns one entry with the boleto's nosso número, and the payment is
        // recorded in tribbaixaautomaticadetalhe as IMPORTADO with 45.00.
        mockMvc.perform(post(API + dados.convenio + "/webhook/pix").contentType(MediaType.APPLICATION_JSON).content(pix))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.length()").value(1))
            .andExpect(jsonPath("$[0].nossoNumero").value(debito.nossoNumero));
        assertThat(jdbc.queryForMap("select situacao, valorpago from tribbaixaautomaticadetalhe where idbloqueto = ?", debito.boleto))
            .containsEntry("situacao", "IMPORTADO").containsEntry("valorpago", new BigDecimal("45.00"));
    }

    @Test
    void atualizaNoBancoOCodigoDeBarrasDosBoletosItau() throws Exception {
        convenioItau();
        PagamentoTestData.Debito um = dados.debitoComBoleto(new BigDecimal("45.00"), hoje.plusDays(10));
        PagamentoTestData.Debito outro = dados.debitoComBoleto(new BigDecimal("60.00"), hoje.plusDays(10));
        // Both boletos first get charges at bank 341.
        String txidUm = JsonPath.read(gerarQrCode(um.boleto), "$.txid");
        String txidOutro = JsonPath.read(gerarQrCode(outro.boleto), "$.txid");
        // New barcodes and digitable lines built from the ids, for example id 57 becomes '3419'
        // followed by 38 zeros and '57' (44 characters), so both boletos have a barcode to send to
        // the bank.
        jdbc.update("update tribbloqueto set codigobarras = '3419' || lpad(id::text, 40, '0'), linhadigitavel = lpad(id::text, 47, '1') "
                + "where id in (?, ?)", um.boleto, outro.boleto);

        // The single-boleto call PATCHes the charge, which raises its revision to 1, and returns
        // the log entry without storing it.
        mockMvc.perform(get(API + um.boleto + "/atualiza-codigo-barras-boleto-itau").header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andExpect(jsonPath("$.tipo").value("ALTERA_CODIGO_BARRAS_QR_CODE"))
            .andExpect(jsonPath("$.txid").value(txidUm))
            .andExpect(jsonPath("$.httpMethod").value("PATCH"));
        assertThat(itau.getCobranca(txidUm).path("revisao").asInt()).isEqualTo(1);
        assertThat(jdbc.queryForObject("select count(*) from tribintegracaoboletopixlog where bloqueto = ? and tipo = 'ALTERA_CODIGO_BARRAS_QR_CODE'",
                Integer.class, um.boleto)).isZero();

        // Without an id, the call runs updateCodigoBarrasQRCodeBatchJob, whose latest execution
        // must be COMPLETED.
        mockMvc.perform(get(API + "atualiza-codigo-barras-boleto-itau").header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk());
        assertThat(jdbc.queryForObject("select status from trib_job_execution e join trib_job_instance i on i.job_instance_id = e.job_instance_id "
                + "where i.job_name = 'updateCodigoBarrasQRCodeBatchJob' order by e.job_execution_id desc limit 1", String.class)).isEqualTo("COMPLETED");
        // The job patches both charges: the first reaches revision 2 and the second revision 1,
        // the second's additional info now carries the new barcode, and each txid is logged with
        // no error.
        assertThat(itau.getCobranca(txidUm).path("revisao").asInt()).isEqualTo(2);
        assertThat(itau.getCobranca(txidOutro).path("revisao").asInt()).isEqualTo(1);
        assertThat(itau.getCobranca(txidOutro).path("infoAdicionais").toString())
            .contains("Código de barras", jdbc.queryForObject("select codigobarras from tribbloqueto where id = ?", String.class, outro.boleto));
        assertThat(jdbc.queryForList("select txid from tribintegracaoboletopixlog where bloqueto in (?, ?) and tipo = 'ALTERA_CODIGO_BARRAS_QR_CODE' "
                + "and descricaoerro is null", String.class, um.boleto, outro.boleto)).containsExactlyInAnyOrder(txidUm, txidOutro);
        // Later runs' jobs leave these boletos out (their charges were in this stand-in only).
        jdbc.update("update tribbloqueto set pago = 'S' where id in (?, ?)", um.boleto, outro.boleto);
    }

    /**
     * POSTs geraqrcodepix for the boleto, expects 200 and returns the JSON body holding txid and
     * textoQrCode.
     */
    private String gerarQrCode(Long boleto) throws Exception {
        return mockMvc.perform(post(API + boleto + "/geraqrcodepix").header(HttpHeaders.AUTHORIZATION, bearer))
            .andExpect(status().isOk())
            .andReturn().getResponse().getContentAsString();
    }

    private void convenioItau() {
        // Bank 341 with PIX turned on and the test data's CNPJ as the PIX key.
        jdbc.update("update tribconvenio set banco = 341, utilizapix = 'S', chavepix = ? where id = ?", dados.cnpj, dados.convenio);
    }

    /**
     * The convênio registers its boletos online at bank 748 (agência, posto 02, cedente 12345); the
     * agência is returned.
     */
    private String convenioSicredi() {
        // A new id serves as the agência id, and its last four digits, zero-padded, form the
        // agência number, for example 123456 becomes 3456.
        Long agencia = dados.id();
        String numeroAgencia = String.format("%04d", agencia % 10000);
        jdbc.update("insert into tribagencia (id, agencia) values (?, ?)", agencia, numeroAgencia);
        jdbc.update("update tribcontabancaria set agencia = ? where id = ?", agencia, dados.contaBancaria);
        jdbc.update("update tribconvenio set banco = 748, tipocodigobarras = 'BOLETO_BANCARIO_SICRED_CNAB240_COM_REGISTRO', "
                + "registraboletoonline = 'S', utilizapix = 'S', codigoposto = '02', codigocedente = '12345' where id = ?", dados.convenio);
        Long especie = dados.id();
        // The especie and the bank 748 CNAB240 parameter are inserted only when no 748 parameter
        // exists yet; once one exists, both inserts are skipped.
        jdbc.update("insert into tribcnab240especietitulo (idespecietitulo, descricao, especietitulo, id) select ?, 'Duplicata mercantil', 1, 'A' "
                + "where not exists (select 1 from tribparametrocnab240 where banco = 748)", especie);
        jdbc.update("insert into tribparametrocnab240 (id, banco, entidade, idespecietitulo) select ?, 748, ?, ? "
                + "where not exists (select 1 from tribparametrocnab240 where banco = 748)", dados.id(), dados.entidade, especie);
        return numeroAgencia;
    }

    /**
     * A PKCS12 client certificate, made once with the JDK's keytool.
     */
    private static synchronized byte[] certificado() throws Exception {
        // Built on first use; synchronized stops two concurrent callers from running keytool
        // twice.
        if (certificado == null) {
            File arquivo = File.createTempFile("cliente", ".p12");
            // The empty temp file is removed so that keytool creates the keystore itself, since
            // keytool refuses an existing empty keystore file.
            arquivo.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "cliente",
                    "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=tributos-teste", "-validity", "2", "-storetype", "PKCS12",
                    "-keystore", arquivo.getPath(), "-storepass", "senha-teste").redirectErrorStream(true).start();
            // Reads keytool's merged output before waitFor, so a full output pipe cannot block the
            // process.
            keytool.getInputStream().readAllBytes();
            assertThat(keytool.waitFor()).isZero();
            certificado = Files.readAllBytes(arquivo.toPath());
            // The temp file is removed once its bytes are read.
            arquivo.delete();
        }
        return certificado;
    }

    private void atualizar(String parametro, String valor) {
        // Updates the TRIBUTARIO row for that parameter; when no such row exists, nothing changes.
        jdbc.update("update tribparametrogeral set valor = ? where modulo = 'TRIBUTARIO' and parametro = ?", valor, parametro);
    }
}
