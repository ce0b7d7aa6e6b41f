// Stand-in for the bank's PIX API (OAuth client credentials, charges with due date "cobv", received PIX),
// which cannot be reached from here: a small HTTP server on localhost that keeps the charges it was sent.
package br.com.ralronex.stubs.itau;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Endpoints (base {@code http://localhost:<port>}):
 * <ul>
 * <li>{@code POST /oauth/token} (form {@code grant_type=client_credentials}, {@code client_id},
 * {@code client_secret}): a signed JWT access token with {@code exp}, for the client it was started
 * with;</li>
 * <li>{@code PUT /pix/v2/cobv/<txid>}: creates the charge (due date, payer, amount, PIX key), answers
 * it with its {@code pixCopiaECola} (an EMV PIX code whose location names the charge);
 * {@code PATCH /pix/v2/cobv/<txid>}: changes the fields sent and adds a revision;
 * {@code GET /pix/v2/cobv/<txid>}: the charge, {@code CONCLUIDA} with its {@code pix} once paid;</li>
 * <li>{@code GET /pix/v2/pix/<e2eid>}: a PIX received;</li>
 * <li>{@code POST /pix/v2/pix} ({@code {"txid","valor"}}): pays a charge, as a payer would.</li>
 * </ul>
 * The PIX calls need the token as {@code Authorization: Bearer} or {@code x-sandbox-token}, and the
 * client id in {@code x-itau-apikey}. Errors answer {@code {title, status, detail, violacoes}}. The
 * bank's mutual TLS is not reproduced: the stand-in speaks plain HTTP. {@code main} runs it on port
 * 8792 (or the first argument) for client {@code tributos-local} / {@code segredo-local}.
 */
public final class ItauPixApiStandIn implements AutoCloseable {

    public static final int PORTA_PADRAO = 8792;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final String PIX = "/pix/v2";

    private final HttpServer server;

    private final String clientId;

    private final String clientSecret;

    private final byte[] chaveAssinatura = new byte[32];

    private final Map<String, ObjectNode> cobrancas = new ConcurrentHashMap<>();

    private final Map<String, ObjectNode> pixRecebidos = new ConcurrentHashMap<>();

    private final AtomicInteger tokensEmitidos = new AtomicInteger();

    private static final long VALIDADE_TOKEN_SEGUNDOS = 300;

    private ItauPixApiStandIn(int porta, String clientId, String clientSecret) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        new SecureRandom().nextBytes(chaveAssinatura);
        server = HttpServer.create(new InetSocketAddress("localhost", porta), 0);
        server.createContext("/oauth/token", this::token);
        server.createContext(PIX + "/cobv/", this::cobv);
        server.createContext(PIX + "/pix", this::pix);
        server.start();
    }

    /**
     * Starts the stand-in for one client; port 0 takes a free port.
     */
    public static ItauPixApiStandIn start(int porta, String clientId, String clientSecret) throws IOException {
        return new ItauPixApiStandIn(porta, clientId, clientSecret);
    }

    public static void main(String[] args) throws IOException {
        ItauPixApiStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : PORTA_PADRAO, "tributos-local", "segredo-local");
        System.out.println("PIX API stand-in em " + standIn.getUrlBase());
    }

    public String getUrlBase() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public int getTokensEmitidos() {
        return tokensEmitidos.get();
    }

    /**
     * The charge as kept, or null.
     */
    public JsonNode getCobranca(String txid) {
        return cobrancas.get(txid);
    }

    /**
     * Pays the charge with a PIX of the given amount, as a payer would; the PIX's endToEndId.
     */
    public String pagar(String txid, String valor) {
        ObjectNode cobranca = cobrancas.get(txid);
        // Only the status can refuse a payment here; the due date and validadeAposVencimento never
        // do. Under the API Pix, a cobv can be paid only up to that many days after its due date,
        // 30 when none is given.
        if (cobranca == null || !"ATIVA".equals(cobranca.path("status").asText())) {
            return null;
        }
        // E + the payer's bank ISPB + yyyyMMddHHmm + 11 characters of its own: 32 in all.
        String endToEndId = "E60701190" + DateTimeFormatter.ofPattern("yyyyMMddHHmm").format(LocalDateTime.now())
                + UUID.randomUUID().toString().replace("-", "").substring(0, 11);
        ObjectNode recebido = MAPPER.createObjectNode();
        recebido.put("endToEndId", endToEndId);
        recebido.put("txid", txid);
        recebido.put("valor", new BigDecimal(valor).setScale(2).toPlainString());
        recebido.put("chave", cobranca.path("chave").asText());
        recebido.put("horario", Instant.now().toString());
        pixRecebidos.put(endToEndId, recebido);
        cobranca.put("status", "CONCLUIDA");
        cobranca.withArray("pix").add(recebido);
        return endToEndId;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void token(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            responder(exchange, 405, erro("Método não permitido", 405, null));
            return;
        }
        Map<String, String> formulario = parametros(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!"client_credentials".equals(formulario.get("grant_type"))) {
            responder(exchange, 400, MAPPER.createObjectNode().put("error", "unsupported_grant_type"));
            return;
        }
        if (!clientId.equals(formulario.get("client_id")) || !clientSecret.equals(formulario.get("client_secret"))) {
            responder(exchange, 401, MAPPER.createObjectNode().put("error", "invalid_client"));
            return;
        }
        long agora = Instant.now().getEpochSecond();
        ObjectNode claims = MAPPER.createObjectNode();
        claims.put("sub", clientId);
        claims.put("iat", agora);
        claims.put("exp", agora + VALIDADE_TOKEN_SEGUNDOS);
        claims.put("jti", UUID.randomUUID().toString());
        tokensEmitidos.incrementAndGet();
        ObjectNode resposta = MAPPER.createObjectNode();
        resposta.put("access_token", jwt(claims));
        resposta.put("token_type", "Bearer");
        resposta.put("expires_in", VALIDADE_TOKEN_SEGUNDOS);
        responder(exchange, 200, resposta);
    }

    private void cobv(HttpExchange exchange) throws IOException {
        if (!autorizado(exchange)) {
            responder(exchange, 401, erro("Não autorizado", 401, "Token de acesso ausente, inválido ou expirado."));
            return;
        }
        String txid = exchange.getRequestURI().getPath().substring((PIX + "/cobv/").length());
        switch (exchange.getRequestMethod()) {
            case "PUT":
                criar(exchange, txid);
                return;
            case "PATCH":
                alterar(exchange, txid);
                return;
            case "GET":
                ObjectNode cobranca = cobrancas.get(txid);
                if (cobranca == null) {
                    responder(exchange, 404, erro("Cobrança não encontrada", 404, "Não há cobrança com o txid " + txid + "."));
                } else {
                    responder(exchange, 200, cobranca);
                }
                return;
            default:
                responder(exchange, 405, erro("Método não permitido", 405, null));
        }
    }

    private void criar(HttpExchange exchange, String txid) throws IOException {
        JsonNode corpo = MAPPER.readTree(exchange.getRequestBody());
        ArrayNode violacoes = MAPPER.createArrayNode();
        if (!txid.matches("[a-zA-Z0-9]{26,35}")) {
            violacao(violacoes, "txid", "O txid deve ter de 26 a 35 letras ou dígitos.");
        }
        if (cobrancas.containsKey(txid)) {
            violacao(violacoes, "txid", "Já existe cobrança com este txid.");
        }
        validarCalendario(corpo.path("calendario"), violacoes);
        validarValor(corpo.path("valor").path("original"), violacoes);
        if (corpo.path("chave").asText("").isBlank()) {
            violacao(violacoes, "chave", "A chave PIX do recebedor é obrigatória.");
        }
        JsonNode devedor = corpo.path("devedor");
        if (devedor.path("nome").asText("").isBlank() || (devedor.path("cpf").asText("").isBlank() && devedor.path("cnpj").asText("").isBlank())) {
            violacao(violacoes, "devedor", "Nome e CPF ou CNPJ do devedor são obrigatórios.");
        }
        if (violacoes.size() > 0) {
            responder(exchange, 400, erro("Cobrança inválida", 400, "A requisição que busca alterar ou criar uma cobrança não respeita o schema.")
                    .set("violacoes", violacoes));
            return;
        }
        ObjectNode cobranca = ((ObjectNode) corpo).deepCopy();
        cobranca.put("txid", txid);
        cobranca.put("revisao", 0);
        cobranca.put("status", "ATIVA");
        ((ObjectNode) cobranca.with("calendario")).put("criacao", Instant.now().toString());
        String location = "localhost:" + server.getAddress().getPort() + PIX + "/qr/cobv/" + UUID.randomUUID();
        cobranca.putObject("loc").put("location", location).put("tipoCob", "cobv");
        cobranca.put("pixCopiaECola", pixCopiaECola(location, txid));
        cobrancas.put(txid, cobranca);
        responder(exchange, 201, cobranca);
    }

    private void alterar(HttpExchange exchange, String txid) throws IOException {
        ObjectNode cobranca = cobrancas.get(txid);
        if (cobranca == null) {
            responder(exchange, 404, erro("Cobrança não encontrada", 404, "Não há cobrança com o txid " + txid + "."));
            return;
        }
        if (!"ATIVA".equals(cobranca.path("status").asText())) {
            responder(exchange, 400, erro("Cobrança não pode ser alterada", 400, "A cobrança está na situação " + cobranca.path("status").asText() + "."));
            return;
        }
        JsonNode corpo = MAPPER.readTree(exchange.getRequestBody());
        ArrayNode violacoes = MAPPER.createArrayNode();
        if (corpo.has("calendario")) {
            validarCalendario(corpo.path("calendario"), violacoes);
        }
        if (corpo.has("valor")) {
            validarValor(corpo.path("valor").path("original"), violacoes);
        }
        if (violacoes.size() > 0) {
            responder(exchange, 400, erro("Cobrança inválida", 400, "A requisição que busca alterar ou criar uma cobrança não respeita o schema.")
                    .set("violacoes", violacoes));
            return;
        }
        corpo.fields().forEachRemaining(campo -> {
            if (campo.getValue().isObject() && cobranca.path(campo.getKey()).isObject()) {
                ((ObjectNode) cobranca.get(campo.getKey())).setAll((ObjectNode) campo.getValue());
            } else {
                cobranca.set(campo.getKey(), campo.getValue());
            }
        });
        cobranca.put("revisao", cobranca.path("revisao").asInt() + 1);
        responder(exchange, 200, cobranca);
    }

    private void pix(HttpExchange exchange) throws IOException {
        String caminho = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && caminho.equals(PIX + "/pix")) {
            JsonNode corpo = MAPPER.readTree(exchange.getRequestBody());
            String endToEndId = pagar(corpo.path("txid").asText(), corpo.path("valor").asText("0"));
            if (endToEndId == null) {
                responder(exchange, 404, erro("Cobrança não encontrada", 404, "Não há cobrança ativa com o txid " + corpo.path("txid").asText() + "."));
            } else {
                responder(exchange, 201, pixRecebidos.get(endToEndId));
            }
            return;
        }
        if (!autorizado(exchange)) {
            responder(exchange, 401, erro("Não autorizado", 401, "Token de acesso ausente, inválido ou expirado."));
            return;
        }
        ObjectNode recebido = caminho.startsWith(PIX + "/pix/") ? pixRecebidos.get(caminho.substring((PIX + "/pix/").length())) : null;
        if (!"GET".equals(exchange.getRequestMethod()) || recebido == null) {
            responder(exchange, 404, erro("PIX não encontrado", 404, "Não há PIX recebido com o endToEndId informado."));
            return;
        }
        responder(exchange, 200, recebido);
    }

    private boolean autorizado(HttpExchange exchange) {
        String autorizacao = exchange.getRequestHeaders().getFirst("Authorization");
        String token = autorizacao != null && autorizacao.startsWith("Bearer ") ? autorizacao.substring(7)
                : exchange.getRequestHeaders().getFirst("x-sandbox-token");
        return token != null && tokenValido(token) && clientId.equals(exchange.getRequestHeaders().getFirst("x-itau-apikey"));
    }

    private boolean tokenValido(String token) {
        String[] partes = token.split("\\.");
        if (partes.length != 3 || !MessageDigest.isEqual(assinatura(partes[0] + "." + partes[1]).getBytes(StandardCharsets.US_ASCII),
                partes[2].getBytes(StandardCharsets.US_ASCII))) {
            return false;
        }
        try {
            JsonNode claims = MAPPER.readTree(Base64.getUrlDecoder().decode(partes[1]));
            return claims.path("exp").asLong() > Instant.now().getEpochSecond();
        } catch (IOException e) {
            return false;
        }
    }

    private String jwt(ObjectNode claims) throws IOException {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String cabecalho = base64.encodeToString(MAPPER.writeValueAsBytes(MAPPER.createObjectNode().put("alg", "HS256").put("typ", "JWT")));
        String conteudo = cabecalho + "." + base64.encodeToString(MAPPER.writeValueAsBytes(claims));
        return conteudo + "." + assinatura(conteudo);
    }

    private String assinatura(String conteudo) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(chaveAssinatura, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(conteudo.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void validarCalendario(JsonNode calendario, ArrayNode violacoes) {
        try {
            LocalDate.parse(calendario.path("dataDeVencimento").asText());
        } catch (DateTimeParseException e) {
            violacao(violacoes, "calendario.dataDeVencimento", "A data de vencimento deve estar no formato AAAA-MM-DD.");
        }
        if (calendario.path("validadeAposVencimento").asInt(0) < 0) {
            violacao(violacoes, "calendario.validadeAposVencimento", "A validade após o vencimento não pode ser negativa.");
        }
    }

    private static void validarValor(JsonNode original, ArrayNode violacoes) {
        if (!original.asText("").matches("\\d{1,10}\\.\\d{2}") || new BigDecimal(original.asText()).signum() <= 0) {
            violacao(violacoes, "valor.original", "O valor deve ser positivo, com duas casas decimais.");
        }
    }

    /**
     * An EMV code of a dynamic PIX: the location of the charge, the txid and the CRC16 at the end.
     */
    private static String pixCopiaECola(String location, String txid) {
        String conta = campo("00", "br.gov.bcb.pix") + campo("25", location);
        // Fields 59 and 60 hold fixed text here, while in a BR Code issued by the bank they carry
        // the receiver's own name and city.
        String codigo = campo("00", "01") + campo("01", "12") + campo("26", conta) + campo("52", "0000") + campo("53", "986")
                + campo("58", "BR") + campo("59", "RECEBEDOR PIX") + campo("60", "MUNICIPIO") + campo("62", campo("05", txid)) + "6304";
        return codigo + String.format("%04X", crc16(codigo.getBytes(StandardCharsets.UTF_8)));
    }

    private static String campo(String id, String valor) {
        return id + String.format("%02d", valor.length()) + valor;
    }

    private static int crc16(byte[] dados) {
        int crc = 0xFFFF;
        for (byte dado : dados) {
            crc ^= (dado & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    private static void violacao(ArrayNode violacoes, String propriedade, String razao) {
        violacoes.addObject().put("razao", razao).put("propriedade", propriedade);
    }

    private static ObjectNode erro(String titulo, int status, String detalhe) {
        ObjectNode erro = MAPPER.createObjectNode().put("title", titulo).put("status", status);
        return detalhe == null ? erro : erro.put("detail", detalhe);
    }

    private static Map<String, String> parametros(String texto) {
        Map<String, String> parametros = new LinkedHashMap<>();
        if (texto == null || texto.isEmpty()) {
            return parametros;
        }
        for (String par : texto.split("&")) {
            int igual = par.indexOf('=');
            String nome = URLDecoder.decode(igual < 0 ? par : par.substring(0, igual), StandardCharsets.UTF_8);
            String valor = igual < 0 ? "" : URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8);
            parametros.put(nome, valor);
        }
        return parametros;
    }

    private static void responder(HttpExchange exchange, int status, JsonNode corpo) throws IOException {
        byte[] bytes = corpo == null ? new byte[0] : MAPPER.writeValueAsBytes(corpo);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, corpo == null ? -1 : bytes.length);
        if (corpo != null) {
            try (OutputStream saida = exchange.getResponseBody()) {
                saida.write(bytes);
            }
        }
        exchange.close();
    }
}
