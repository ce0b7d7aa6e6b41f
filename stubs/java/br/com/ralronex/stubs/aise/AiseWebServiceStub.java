// Stands in for the AISE legacy web service, which can't be had: its login, document PDF, monetary update, report and
// person creation calls, on localhost.
package br.com.ralronex.stubs.aise;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * A small HTTP server on localhost answering what the service calls:
 * <ul>
 * <li>{@code POST /datasnap/rest/tlogin/autenticar} {@code {usuario, senha}}: {@code {idToken}} for the
 * configured account, 401 otherwise;</li>
 * <li>{@code POST /datasnap/rest/tdocumento/gerarpdf} {@code {documento, tipoDocumento, exercicio}} with
 * {@code Authorization: Bearer <idToken>}: prints a PDF of the document and answers {@code {url}};</li>
 * <li>{@code GET /datasnap/rest/tdocumento/pdf/<key>}: downloads that PDF (no token, as a browser
 * follows the link).</li>
 * <li>{@code POST /datasnap/rest/tatualizacaomonetaria/GerarAtualizacao/} {@code {valor, dataBase, dataAtualizacao}}
 * with the bearer token: updates the value by the monthly correction rate (compounded over the whole months between
 * the dates; {@link #setTaxaMensalCorrecao}, 0.5% unless set) and answers
 * {@code {valorOriginal, fatorCorrecao, valorCorrecao, valorAtualizado, meses}}.</li>
 * <li>{@code POST /datasnap/rest/trelatorio/imprimir} {@code {relatorio, modulo, tipoRelatorio, filtro, listParametros}}
 * (no token, as the report client sends none): answers the PDF of the report, one page listing the report number,
 * its filter and its parameters.</li>
 * <li>{@code POST /datasnap/rest/tpessoa/gerar} {@code {nome, cnpjCpf, tipoPessoa, logradouro, numero, complemento, bairro,
 * cidade, cep}} with the bearer token: as the AISE does on the database it shares with the service, writes the person
 * (next free code) and its main address into the database given by {@link #setBancoDeDados}, or finds the active
 * person with that CPF/CNPJ, and answers {@code {pessoa}}; 503 when no database was given.</li>
 * </ul>
 * Usage: {@code main [port] [usuario] [senha] [jdbcUrl jdbcUsuario jdbcSenha]} (defaults 8211, tributos, tributos, no
 * database); tests call
 * {@link #start(int, String, String)} with port 0 for a free one.
 */
public final class AiseWebServiceStub {

    public static final String LOGIN_PATH = "/datasnap/rest/tlogin/autenticar";
    public static final String DOCUMENTO_PDF_PATH = "/datasnap/rest/tdocumento/gerarpdf";
    public static final String DOWNLOAD_PATH = "/datasnap/rest/tdocumento/pdf/";
    public static final String ATUALIZACAO_MONETARIA_PATH = "/datasnap/rest/tatualizacaomonetaria/GerarAtualizacao/";
    public static final String RELATORIO_PATH = "/datasnap/rest/trelatorio/imprimir";
    public static final String PESSOA_PATH = "/datasnap/rest/tpessoa/gerar";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer server;
    private final String usuario;
    private final String senha;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> pdfs = new ConcurrentHashMap<>();
    private volatile BigDecimal taxaMensalCorrecao = new BigDecimal("0.005");
    private volatile String[] bancoDeDados;

    private AiseWebServiceStub(HttpServer server, String usuario, String senha) {
        this.server = server;
        this.usuario = usuario;
        this.senha = senha;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8211;
        String usuario = args.length > 1 ? args[1] : "tributos";
        String senha = args.length > 2 ? args[2] : "tributos";
        AiseWebServiceStub stub = start(port, usuario, senha);
        if (args.length > 5) {
            stub.setBancoDeDados(args[3], args[4], args[5]);
        }
        System.out.println("AISE web service stand-in at " + stub.getBaseUrl());
    }

    public static AiseWebServiceStub start(int port, String usuario, String senha) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        AiseWebServiceStub stub = new AiseWebServiceStub(server, usuario, senha);
        server.createContext(LOGIN_PATH, stub::login);
        server.createContext(DOCUMENTO_PDF_PATH, stub::gerarPdf);
        server.createContext(DOWNLOAD_PATH, stub::download);
        server.createContext(ATUALIZACAO_MONETARIA_PATH, stub::atualizacaoMonetaria);
        server.createContext(RELATORIO_PATH, stub::relatorio);
        server.createContext(PESSOA_PATH, stub::gerarPessoa);
        server.start();
        return stub;
    }

    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /**
     * Monthly correction rate of the monetary update, as a fraction (0.01 is 1% a month).
     */
    public void setTaxaMensalCorrecao(BigDecimal taxaMensalCorrecao) {
        this.taxaMensalCorrecao = taxaMensalCorrecao;
    }

    /**
     * The database the AISE shares with the service (its persons are written there).
     */
    public void setBancoDeDados(String jdbcUrl, String jdbcUsuario, String jdbcSenha) {
        this.bancoDeDados = new String[]{jdbcUrl, jdbcUsuario, jdbcSenha};
    }

    public void stop() {
        server.stop(0);
    }

    private void login(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            responder(exchange, 405, "{\"error\":\"Use POST\"}");
            return;
        }
        JsonNode body = lerJson(exchange);
        if (body == null || !usuario.equals(body.path("usuario").asText()) || !senha.equals(body.path("senha").asText())) {
            responder(exchange, 401, "{\"error\":\"Usuário ou senha inválidos\"}");
            return;
        }
        String idToken = UUID.randomUUID().toString();
        tokens.add(idToken);
        responder(exchange, 200, MAPPER.createObjectNode().put("idToken", idToken).toString());
    }

    private void gerarPdf(HttpExchange exchange) throws IOException {
        if (!postAutenticado(exchange)) {
            return;
        }
        JsonNode body = lerJson(exchange);
        if (body == null || !body.path("documento").canConvertToLong() || !body.path("tipoDocumento").canConvertToLong()
                || !body.path("exercicio").canConvertToLong()) {
            responder(exchange, 400, "{\"error\":\"Informe documento, tipoDocumento e exercicio\"}");
            return;
        }
        String chave = UUID.randomUUID().toString();
        pdfs.put(chave, imprimir(body.path("documento").asLong(), body.path("tipoDocumento").asLong(), body.path("exercicio").asLong()));
        responder(exchange, 200, MAPPER.createObjectNode().put("url", getBaseUrl() + DOWNLOAD_PATH + chave).toString());
    }

    private void atualizacaoMonetaria(HttpExchange exchange) throws IOException {
        if (!postAutenticado(exchange)) {
            return;
        }
        JsonNode body = lerJson(exchange);
        LocalDate dataBase;
        LocalDate dataAtualizacao;
        BigDecimal valor;
        try {
            valor = new BigDecimal(body.path("valor").asText());
            dataBase = LocalDate.parse(body.path("dataBase").asText());
            dataAtualizacao = LocalDate.parse(body.path("dataAtualizacao").asText());
        } catch (RuntimeException ex) {
            responder(exchange, 400, "{\"error\":\"Informe valor, dataBase e dataAtualizacao (aaaa-mm-dd)\"}");
            return;
        }
        long meses = Math.max(0, ChronoUnit.MONTHS.between(dataBase, dataAtualizacao));
        BigDecimal fator = BigDecimal.ONE.add(taxaMensalCorrecao).pow((int) meses).setScale(8, RoundingMode.HALF_UP);
        BigDecimal atualizado = valor.multiply(fator).setScale(2, RoundingMode.HALF_UP);
        responder(exchange, 200, MAPPER.createObjectNode()
                .put("valorOriginal", valor)
                .put("fatorCorrecao", fator)
                .put("valorCorrecao", atualizado.subtract(valor))
                .put("valorAtualizado", atualizado)
                .put("meses", meses).toString());
    }

    private void gerarPessoa(HttpExchange exchange) throws IOException {
        if (!postAutenticado(exchange)) {
            return;
        }
        JsonNode body = lerJson(exchange);
        if (body == null || body.path("nome").asText("").isBlank() || body.path("cnpjCpf").asText("").isBlank()) {
            responder(exchange, 400, "{\"error\":\"Informe nome e cnpjCpf\"}");
            return;
        }
        String[] banco = bancoDeDados;
        if (banco == null) {
            responder(exchange, 503, "{\"error\":\"Cadastro de pessoas indisponível\"}");
            return;
        }
        try (Connection conexao = DriverManager.getConnection(banco[0], banco[1], banco[2])) {
            conexao.setAutoCommit(false);
            long pessoa = gravarPessoa(conexao, body);
            conexao.commit();
            responder(exchange, 200, MAPPER.createObjectNode().put("pessoa", pessoa).toString());
        } catch (SQLException ex) {
            responder(exchange, 500, MAPPER.createObjectNode().put("error", ex.getMessage()).toString());
        }
    }

    private static long gravarPessoa(Connection conexao, JsonNode body) throws SQLException {
        String cnpjCpf = body.path("cnpjCpf").asText();
        try (PreparedStatement existente = conexao.prepareStatement("select pessoa from pessoa where cnpj_cpf = ? and inativo = 'N' order by pessoa")) {
            existente.setString(1, cnpjCpf);
            try (ResultSet rs = existente.executeQuery()) {
                if (rs.next()) {
                    return rs.getLong(1);
                }
            }
        }
        try (Statement bloqueio = conexao.createStatement()) {
            bloqueio.execute("lock table pessoa in share row exclusive mode");
        }
        long pessoa;
        try (PreparedStatement insere = conexao.prepareStatement("insert into pessoa (pessoa, nome, cnpj_cpf, tipopessoa, inativo) "
                + "select coalesce(max(pessoa), 0) + 1, ?, ?, ?, 'N' from pessoa returning pessoa")) {
            insere.setString(1, body.path("nome").asText());
            insere.setString(2, cnpjCpf);
            insere.setString(3, body.path("tipoPessoa").asText(cnpjCpf.length() > 11 ? "J" : "F"));
            try (ResultSet rs = insere.executeQuery()) {
                rs.next();
                pessoa = rs.getLong(1);
            }
        }
        try (PreparedStatement endereco = conexao.prepareStatement("insert into pessoaendereco (id, pessoa, logradouro, numero, complemento, "
                + "bairro, cidade, cep, principal) select coalesce(max(id), 0) + 1, ?, ?, ?, ?, ?, ?, ?, 'S' from pessoaendereco")) {
            endereco.setLong(1, pessoa);
            endereco.setObject(2, numeroOuNulo(body, "logradouro"));
            endereco.setObject(3, numeroOuNulo(body, "numero"));
            endereco.setString(4, body.hasNonNull("complemento") ? body.path("complemento").asText() : null);
            endereco.setObject(5, numeroOuNulo(body, "bairro"));
            endereco.setObject(6, numeroOuNulo(body, "cidade"));
            endereco.setObject(7, numeroOuNulo(body, "cep"));
            endereco.executeUpdate();
        }
        return pessoa;
    }

    private static Long numeroOuNulo(JsonNode body, String campo) {
        return body.path(campo).canConvertToLong() ? body.path(campo).asLong() : null;
    }

    private void download(HttpExchange exchange) throws IOException {
        byte[] pdf = pdfs.get(exchange.getRequestURI().getPath().substring(DOWNLOAD_PATH.length()));
        if (!"GET".equals(exchange.getRequestMethod()) || pdf == null) {
            responder(exchange, 404, "{\"error\":\"Documento não encontrado\"}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/pdf");
        exchange.sendResponseHeaders(200, pdf.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(pdf);
        }
    }

    private void relatorio(HttpExchange exchange) throws IOException {
        JsonNode body = lerJson(exchange);
        if (!"POST".equals(exchange.getRequestMethod()) || body == null || !body.path("relatorio").canConvertToInt()) {
            responder(exchange, 400, "{\"error\":\"Informe o relatorio\"}");
            return;
        }
        List<String> linhas = new ArrayList<>();
        linhas.add("Filtro: " + body.path("filtro").asText(""));
        body.path("listParametros").fields().forEachRemaining(parametro -> linhas.add(parametro.getKey() + ": " + parametro.getValue().asText()));
        byte[] pdf;
        try (PDDocument documento = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage pagina = new PDPage(PDRectangle.A4);
            documento.addPage(pagina);
            try (PDPageContentStream conteudo = new PDPageContentStream(documento, pagina)) {
                conteudo.beginText();
                conteudo.setFont(PDType1Font.HELVETICA_BOLD, 16);
                conteudo.newLineAtOffset(72, 770);
                conteudo.showText("Relatorio " + body.path("relatorio").asInt() + " " + body.path("modulo").asText(""));
                conteudo.setFont(PDType1Font.HELVETICA, 10);
                for (String linha : linhas) {
                    conteudo.newLineAtOffset(0, -16);
                    conteudo.showText(linha.replaceAll("[^\\x20-\\x7E\\xA0-\\xFF]", "?"));
                }
                conteudo.endText();
            }
            documento.save(out);
            pdf = out.toByteArray();
        }
        exchange.getResponseHeaders().set("Content-Type", "application/pdf");
        exchange.sendResponseHeaders(200, pdf.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(pdf);
        }
    }

    private static byte[] imprimir(long documento, long tipoDocumento, long exercicio) throws IOException {
        try (PDDocument pdf = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage pagina = new PDPage(PDRectangle.A4);
            pdf.addPage(pagina);
            try (PDPageContentStream conteudo = new PDPageContentStream(pdf, pagina)) {
                conteudo.beginText();
                conteudo.setFont(PDType1Font.HELVETICA_BOLD, 16);
                conteudo.newLineAtOffset(72, 770);
                conteudo.showText("Documento " + documento + "/" + exercicio);
                conteudo.setFont(PDType1Font.HELVETICA, 12);
                conteudo.newLineAtOffset(0, -24);
                conteudo.showText("Tipo de documento " + tipoDocumento);
                conteudo.newLineAtOffset(0, -18);
                conteudo.showText("Emitido em " + LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")));
                conteudo.endText();
            }
            pdf.save(out);
            return out.toByteArray();
        }
    }

    private static JsonNode lerJson(HttpExchange exchange) {
        try {
            return MAPPER.readTree(exchange.getRequestBody().readAllBytes());
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * A POST with a bearer token this stand-in issued; otherwise answers 405 or 401 and returns false.
     */
    private boolean postAutenticado(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            responder(exchange, 405, "{\"error\":\"Use POST\"}");
            return false;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7))) {
            responder(exchange, 401, "{\"error\":\"Token inválido\"}");
            return false;
        }
        return true;
    }

    private static void responder(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
