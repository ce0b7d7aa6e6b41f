// Stand-in for the bank's PIX API (OAuth token endpoint, received-PIX listing, webhook registration),
// which cannot be reached from here: a small HTTP server on localhost that lists the PIX it was given.
package br.com.ralronex.stubs.sicoob;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Endpoints (base {@code http://localhost:<port>}):
 * <ul>
 * <li>{@code POST /auth/token} (form {@code grant_type=client_credentials}, {@code client_id}): a
 * bearer token;</li>
 * <li>{@code GET /pix/api/v2/pix?inicio&fim&paginacao.paginaAtual&paginacao.itensPorPagina}, with
 * {@code authorization: Bearer <token>} and {@code client_id} headers: the PIX received whose
 * {@code horario} lies in [inicio, fim], paged (pages count from 0);</li>
 * <li>{@code PUT/DELETE /pix/api/v2/webhook/<chave>}: registers or removes the webhook of a PIX
 * key;</li>
 * <li>{@code POST /pix/api/v2/pix} (a PIX object or an array) and {@code DELETE /pix/api/v2/pix}:
 * give the stand-in the PIX it lists, or forget them. A PIX is
 * {@code {"endToEndId","txid","valor":"10.00","horario":"2024-05-02T10:15:00.000Z"}}.</li>
 * </ul>
 * {@code main} runs it on port 8791 (or the first argument), optionally loading the PIX of a JSON
 * file given as second argument.
 */
public final class SicoobPixApiStandIn implements AutoCloseable {

    public static final int PORTA_PADRAO = 8791;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer server;

    private final List<JsonNode> pix = new CopyOnWriteArrayList<>();

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private final Map<String, String> webhooks = new ConcurrentHashMap<>();

    private SicoobPixApiStandIn(int porta) throws IOException {
        // Serves plain HTTP with no client certificate, unlike the PIX API, which is reached only
        // over mutual TLS.
        server = HttpServer.create(new InetSocketAddress("localhost", porta), 0);
        server.createContext("/auth/token", this::token);
        server.createContext("/pix/api/v2/pix", this::pix);
        server.createContext("/pix/api/v2/webhook/", this::webhook);
        server.start();
    }

    /**
     * Starts the stand-in; port 0 takes a free port.
     */
    public static SicoobPixApiStandIn start(int porta) throws IOException {
        return new SicoobPixApiStandIn(porta);
    }

    public static void main(String[] args) throws IOException {
        SicoobPixApiStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : PORTA_PADRAO);
        if (args.length > 1) {
            standIn.adicionar(MAPPER.readTree(Files.readAllBytes(Path.of(args[1]))));
        }
        System.out.println("PIX API stand-in em " + standIn.getUrlBase());
    }

    public String getUrlBase() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void adicionarPix(String endToEndId, String txid, String valor, String horario) {
        ObjectNode novo = MAPPER.createObjectNode();
        novo.put("endToEndId", endToEndId);
        novo.put("txid", txid);
        novo.put("valor", valor);
        novo.put("horario", horario);
        pix.add(novo);
    }

    public void limpar() {
        pix.clear();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void adicionar(JsonNode recebidos) {
        if (recebidos.isArray()) {
            recebidos.forEach(pix::add);
        } else if (recebidos.has("pix")) {
            recebidos.get("pix").forEach(pix::add);
        } else {
            pix.add(recebidos);
        }
    }

    private void token(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            responder(exchange, 405, erro("Método não permitido"));
            return;
        }
        Map<String, String> formulario = parametros(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!"client_credentials".equals(formulario.get("grant_type")) || isBlank(formulario.get("client_id"))) {
            responder(exchange, 400, erro("invalid_request"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        ObjectNode resposta = MAPPER.createObjectNode();
        resposta.put("access_token", token);
        resposta.put("token_type", "Bearer");
        // expires_in is only reported: tokens stay in the set until the server stops, so a token
        // older than 300 seconds is still accepted here, unlike the real token, which stops
        // working once it expires.
        resposta.put("expires_in", 300);
        resposta.put("scope", formulario.getOrDefault("scope", ""));
        responder(exchange, 200, resposta);
    }

    private void pix(HttpExchange exchange) throws IOException {
        switch (exchange.getRequestMethod()) {
            case "POST":
                try (InputStream corpo = exchange.getRequestBody()) {
                    adicionar(MAPPER.readTree(corpo));
                }
                responder(exchange, 201, MAPPER.createObjectNode().put("quantidade", pix.size()));
                return;
            case "DELETE":
                limpar();
                responder(exchange, 204, null);
                return;
            case "GET":
                listar(exchange);
                return;
            default:
                responder(exchange, 405, erro("Método não permitido"));
        }
    }

    private void listar(HttpExchange exchange) throws IOException {
        if (!autorizado(exchange)) {
            responder(exchange, 401, erro("Token de acesso inválido"));
            return;
        }
        Map<String, String> query = parametros(exchange.getRequestURI().getRawQuery());
        // A missing inicio or fim falls back to a wide range here, whereas the PIX API treats both
        // as required query parameters.
        Instant inicio = Instant.parse(query.getOrDefault("inicio", "1970-01-01T00:00:00Z"));
        Instant fim = Instant.parse(query.getOrDefault("fim", "2999-12-31T23:59:59Z"));
        int pagina = Integer.parseInt(query.getOrDefault("paginacao.paginaAtual", "0"));
        int porPagina = Math.max(1, Integer.parseInt(query.getOrDefault("paginacao.itensPorPagina", "100")));

        List<JsonNode> doPeriodo = pix.stream()
                .filter(item -> {
                    Instant horario = Instant.parse(item.path("horario").asText());
                    return !horario.isBefore(inicio) && !horario.isAfter(fim.plusMillis(999));
                })
                .collect(Collectors.toList());
        int paginas = (doPeriodo.size() + porPagina - 1) / porPagina;

        ObjectNode resposta = MAPPER.createObjectNode();
        ObjectNode parametros = resposta.putObject("parametros");
        parametros.put("inicio", inicio.toString());
        parametros.put("fim", fim.toString());
        ObjectNode paginacao = parametros.putObject("paginacao");
        paginacao.put("paginaAtual", pagina);
        paginacao.put("itensPorPagina", porPagina);
        paginacao.put("quantidadeDePaginas", paginas);
        paginacao.put("quantidadeTotalDeItens", doPeriodo.size());
        ArrayNode lista = resposta.putArray("pix");
        doPeriodo.stream().skip((long) pagina * porPagina).limit(porPagina).forEach(lista::add);
        responder(exchange, 200, resposta);
    }

    private void webhook(HttpExchange exchange) throws IOException {
        if (!autorizado(exchange)) {
            responder(exchange, 401, erro("Token de acesso inválido"));
            return;
        }
        String chave = exchange.getRequestURI().getPath().substring("/pix/api/v2/webhook/".length());
        if ("PUT".equals(exchange.getRequestMethod())) {
            JsonNode corpo = MAPPER.readTree(exchange.getRequestBody());
            // The webhook URL is only stored: nothing here ever posts a notification to it, while
            // the real API calls it when a PIX arrives for that key.
            webhooks.put(chave, corpo.path("webhookUrl").asText());
            responder(exchange, 200, MAPPER.createObjectNode().put("webhookUrl", webhooks.get(chave)).put("chave", chave));
        } else if ("DELETE".equals(exchange.getRequestMethod())) {
            webhooks.remove(chave);
            responder(exchange, 204, null);
        } else {
            responder(exchange, 405, erro("Método não permitido"));
        }
    }

    private boolean autorizado(HttpExchange exchange) {
        String autorizacao = exchange.getRequestHeaders().getFirst("authorization");
        String clientId = exchange.getRequestHeaders().getFirst("client_id");
        return autorizacao != null && autorizacao.startsWith("Bearer ") && tokens.contains(autorizacao.substring(7))
                && !isBlank(clientId);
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

    private static ObjectNode erro(String mensagem) {
        return MAPPER.createObjectNode().put("mensagem", mensagem);
    }

    private static boolean isBlank(String valor) {
        return valor == null || valor.isBlank();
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
