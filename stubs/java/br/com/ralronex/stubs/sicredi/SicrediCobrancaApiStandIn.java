// Stand-in for the bank's online boleto registration API (login with the master key, emission,
// instruction commands), which cannot be reached from here: a small HTTP server on localhost that keeps
// the boletos it registered.
package br.com.ralronex.stubs.sicredi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Endpoints (base {@code http://localhost:<port>/ecomm/v1/boleto}):
 * <ul>
 * <li>{@code POST /autenticacao} with header {@code token: <master key>}: a transaction key
 * ({@code chaveTransacao}) valid until the end of the day ({@code dataExpiracao});</li>
 * <li>{@code POST /emissao} with header {@code token: <transaction key>} and the boleto (agencia,
 * posto, cedente, nossoNumero with its check digit, payer, especieDocumento, seuNumero,
 * dataVencimento dd/MM/yyyy, valor): registers it and answers its barcode ({@code codigoBarra},
 * bank 748, due-date factor, amount, free field of cobrança/carteira/nosso número/beneficiary) and
 * linha digitável;</li>
 * <li>{@code POST /comandoInstrucao} with {@code instrucaoComando = ALTERACAO_VENCIMENTO} and the new
 * {@code dataVencimento}: moves a registered boleto's due date.</li>
 * </ul>
 * Errors answer {@code {codigo, mensagem, parametro}}. {@code main} runs it on port 8793 (or the
 * first argument) with the master key {@code chave-master-local} (or the second argument).
 */
public final class SicrediCobrancaApiStandIn implements AutoCloseable {

    public static final int PORTA_PADRAO = 8793;

    public static final String BASE = "/ecomm/v1/boleto";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private static final LocalDate BASE_FATOR_VENCIMENTO = LocalDate.of(1997, 10, 7);

    private final HttpServer server;

    private final String chaveMaster;

    private final Map<String, OffsetDateTime> chavesTransacao = new ConcurrentHashMap<>();

    private final Map<String, ObjectNode> boletos = new ConcurrentHashMap<>();

    private final AtomicInteger logins = new AtomicInteger();

    private SicrediCobrancaApiStandIn(int porta, String chaveMaster) throws IOException {
        this.chaveMaster = chaveMaster;
        // Plain HTTP on localhost, where the bank's API is served over HTTPS.
        server = HttpServer.create(new InetSocketAddress("localhost", porta), 0);
        server.createContext(BASE + "/autenticacao", this::autenticacao);
        server.createContext(BASE + "/emissao", this::emissao);
        server.createContext(BASE + "/comandoInstrucao", this::comandoInstrucao);
        server.start();
    }

    /**
     * Starts the stand-in; port 0 takes a free port.
     */
    public static SicrediCobrancaApiStandIn start(int porta, String chaveMaster) throws IOException {
        return new SicrediCobrancaApiStandIn(porta, chaveMaster);
    }

    public static void main(String[] args) throws IOException {
        SicrediCobrancaApiStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : PORTA_PADRAO,
                args.length > 1 ? args[1] : "chave-master-local");
        System.out.println("Cobrança API stand-in em " + standIn.getUrlBase());
    }

    public String getUrlBase() {
        return "http://localhost:" + server.getAddress().getPort() + BASE;
    }

    public int getLogins() {
        return logins.get();
    }

    /**
     * The registered boleto of that beneficiary and nosso número, or null.
     */
    public JsonNode getBoleto(String agencia, String posto, String cedente, String nossoNumero) {
        return boletos.get(agencia + posto + cedente + nossoNumero);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void autenticacao(HttpExchange exchange) throws IOException {
        if (!chaveMaster.equals(exchange.getRequestHeaders().getFirst("token"))) {
            responder(exchange, 401, erro("E0010", "Chave master inválida.", "token"));
            return;
        }
        String chave = UUID.randomUUID().toString().replace("-", "");
        OffsetDateTime expiracao = OffsetDateTime.now().truncatedTo(ChronoUnit.DAYS).plusDays(1).minusSeconds(1);
        chavesTransacao.put(chave, expiracao);
        logins.incrementAndGet();
        responder(exchange, 200, MAPPER.createObjectNode().put("chaveTransacao", chave)
                .put("dataExpiracao", expiracao.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)));
    }

    private void emissao(HttpExchange exchange) throws IOException {
        if (!autorizado(exchange)) {
            return;
        }
        JsonNode corpo = MAPPER.readTree(exchange.getRequestBody());
        String erro = validarBeneficiario(corpo);
        if (erro != null) {
            responder(exchange, 400, erro("E0001", erro, "beneficiario"));
            return;
        }
        String nossoNumero = corpo.path("nossoNumero").asText("");
        if (!nossoNumero.matches("\\d{9}") || !nossoNumero.substring(8).equals(dvNossoNumero(corpo, nossoNumero.substring(0, 8)))) {
            responder(exchange, 400, erro("E0002", "Nosso número inválido ou com dígito verificador incorreto.", "nossoNumero"));
            return;
        }
        String chave = corpo.path("agencia").asText() + corpo.path("posto").asText() + corpo.path("cedente").asText() + nossoNumero;
        if (boletos.containsKey(chave)) {
            responder(exchange, 400, erro("E0003", "Nosso número já registrado para o beneficiário.", "nossoNumero"));
            return;
        }
        for (String campo : new String[]{"tipoPessoa", "cpfCnpj", "nome", "especieDocumento", "seuNumero"}) {
            if (corpo.path(campo).asText("").isBlank()) {
                responder(exchange, 400, erro("E0004", "Campo obrigatório não informado.", campo));
                return;
            }
        }
        LocalDate vencimento = data(corpo.path("dataVencimento").asText());
        if (vencimento == null || vencimento.isBefore(LocalDate.now())) {
            responder(exchange, 400, erro("E0005", "Data de vencimento inválida ou anterior à data atual.", "dataVencimento"));
            return;
        }
        BigDecimal valor = corpo.path("valor").decimalValue();
        if (valor.signum() <= 0) {
            responder(exchange, 400, erro("E0006", "Valor do documento deve ser maior que zero.", "valor"));
            return;
        }
        ObjectNode boleto = MAPPER.createObjectNode();
        boleto.setAll((ObjectNode) corpo);
        boleto.put("dataDocumento", DATA.format(LocalDate.now()));
        // The situation is fixed at EM CARTEIRA and never changes here, since nothing settles or
        // writes off a boleto, unlike the bank, which records payment of the title.
        boleto.put("situacao", "EM CARTEIRA");
        atualizarCodigoBarras(boleto, vencimento, valor);
        boletos.put(chave, boleto);

        ObjectNode resposta = MAPPER.createObjectNode();
        resposta.put("linhaDigitavel", boleto.path("linhaDigitavel").asText());
        resposta.put("codigoBanco", "748");
        // The beneficiary name is made up from the cedente code here, unlike the bank, which
        // answers the beneficiary's registered name.
        resposta.put("nomeBeneficiario", "BENEFICIARIO " + corpo.path("cedente").asText());
        resposta.put("dataDocumento", boleto.path("dataDocumento").asText());
        resposta.put("seuNumero", corpo.path("seuNumero").asText());
        resposta.put("nossoNumero", nossoNumero);
        resposta.put("valorDocumento", valor.setScale(2).toPlainString());
        resposta.put("dataVencimento", DATA.format(vencimento));
        resposta.put("nomePagador", corpo.path("nome").asText());
        resposta.put("codigoBarra", boleto.path("codigoBarra").asText());
        responder(exchange, 201, resposta);
    }

    private void comandoInstrucao(HttpExchange exchange) throws IOException {
        if (!autorizado(exchange)) {
            return;
        }
        JsonNode corpo = MAPPER.readTree(exchange.getRequestBody());
        String chave = corpo.path("agencia").asText() + corpo.path("posto").asText() + corpo.path("cedente").asText()
                + corpo.path("nossoNumero").asText();
        ObjectNode boleto = boletos.get(chave);
        if (boleto == null) {
            responder(exchange, 404, erro("E0020", "Título não encontrado para o beneficiário.", "nossoNumero"));
            return;
        }
        // Only ALTERACAO_VENCIMENTO is carried out; any other instruction command gets E0021 here,
        // though the bank's API also accepts other commands such as write-off requests.
        if (!"ALTERACAO_VENCIMENTO".equals(corpo.path("instrucaoComando").asText())) {
            responder(exchange, 400, erro("E0021", "Instrução de comando não suportada.", "instrucaoComando"));
            return;
        }
        LocalDate vencimento = data(corpo.path("dataVencimento").asText());
        if (vencimento == null || vencimento.isBefore(LocalDate.now())) {
            responder(exchange, 400, erro("E0005", "Data de vencimento inválida ou anterior à data atual.", "dataVencimento"));
            return;
        }
        boleto.put("dataVencimento", DATA.format(vencimento));
        atualizarCodigoBarras(boleto, vencimento, boleto.path("valor").decimalValue());
        responder(exchange, 200, MAPPER.createObjectNode().put("codigo", "E0000")
                .put("mensagem", "Comando de instrução registrado com sucesso.").put("parametro", corpo.path("nossoNumero").asText()));
    }

    private boolean autorizado(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            responder(exchange, 405, erro("E0099", "Método não permitido.", ""));
            return false;
        }
        OffsetDateTime expiracao = chavesTransacao.get(String.valueOf(exchange.getRequestHeaders().getFirst("token")));
        if (expiracao == null || expiracao.isBefore(OffsetDateTime.now())) {
            responder(exchange, 401, erro("E0011", "Chave de transação inválida ou expirada.", "token"));
            return false;
        }
        return true;
    }

    private static String validarBeneficiario(JsonNode corpo) {
        if (!corpo.path("agencia").asText("").matches("\\d{4}")) {
            return "Agência do beneficiário deve ter 4 dígitos.";
        }
        if (!corpo.path("posto").asText("").matches("\\d{2}")) {
            return "Posto do beneficiário deve ter 2 dígitos.";
        }
        if (!corpo.path("cedente").asText("").matches("\\d{5}")) {
            return "Código do beneficiário deve ter 5 dígitos.";
        }
        return null;
    }

    /**
     * Modulo 11 (weights 2 to 9) over agência, posto, cedente and the 8 digits of the nosso número;
     * 10 and 11 become 0.
     */
    private static String dvNossoNumero(JsonNode corpo, String nossoNumero) {
        int dv = 11 - soma(corpo.path("agencia").asText() + corpo.path("posto").asText() + corpo.path("cedente").asText() + nossoNumero) % 11;
        return String.valueOf(dv > 9 ? 0 : dv);
    }

    /**
     * Barcode: bank 748, currency 9, general check digit, due-date factor, amount in cents and the
     * free field (cobrança 1, carteira 1, nosso número, agência, posto, cedente, 1 when there is an
     * amount, 0, its own check digit). Linha digitável: the three parts of the free field with their
     * modulo 10 digits, the general digit, factor and amount.
     */
    private static void atualizarCodigoBarras(ObjectNode boleto, LocalDate vencimento, BigDecimal valor) {
        String campoLivre = "11" + boleto.path("nossoNumero").asText() + boleto.path("agencia").asText() + boleto.path("posto").asText()
                + boleto.path("cedente").asText() + (valor.signum() > 0 ? "1" : "0") + "0";
        int restoLivre = soma(campoLivre) % 11;
        campoLivre += restoLivre <= 1 ? 0 : 11 - restoLivre;
        String fatorValor = String.format("%04d", fatorVencimento(vencimento))
                + String.format("%010d", valor.movePointRight(2).setScale(0, java.math.RoundingMode.HALF_UP).longValueExact());
        String semDv = "7489" + fatorValor + campoLivre;
        int dv = 11 - soma(semDv) % 11;
        String dvGeral = String.valueOf(dv == 0 || dv > 9 ? 1 : dv);
        String codigoBarra = semDv.substring(0, 4) + dvGeral + semDv.substring(4);

        String campo1 = "7489" + campoLivre.substring(0, 5);
        String campo2 = campoLivre.substring(5, 15);
        String campo3 = campoLivre.substring(15, 25);
        boleto.put("codigoBarra", codigoBarra);
        boleto.put("linhaDigitavel", campo1 + mod10(campo1) + campo2 + mod10(campo2) + campo3 + mod10(campo3) + dvGeral + fatorValor);
    }

    /**
     * Days since 07/10/1997, restarting at 1000 after 9999 (as from 22/02/2025).
     */
    private static long fatorVencimento(LocalDate vencimento) {
        long dias = ChronoUnit.DAYS.between(BASE_FATOR_VENCIMENTO, vencimento);
        return dias <= 9999 ? dias : 1000 + (dias - 1000) % 9000;
    }

    private static int soma(String numero) {
        int soma = 0;
        int peso = 2;
        for (int i = numero.length() - 1; i >= 0; i--) {
            soma += Character.getNumericValue(numero.charAt(i)) * peso;
            peso = peso == 9 ? 2 : peso + 1;
        }
        return soma;
    }

    private static int mod10(String numero) {
        int soma = 0;
        int peso = 2;
        for (int i = numero.length() - 1; i >= 0; i--) {
            int produto = Character.getNumericValue(numero.charAt(i)) * peso;
            soma += produto / 10 + produto % 10;
            peso = peso == 2 ? 1 : 2;
        }
        return (10 - soma % 10) % 10;
    }

    private static LocalDate data(String texto) {
        try {
            return LocalDate.parse(texto, DATA);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static ObjectNode erro(String codigo, String mensagem, String parametro) {
        return MAPPER.createObjectNode().put("codigo", codigo).put("mensagem", mensagem).put("parametro", parametro);
    }

    private static void responder(HttpExchange exchange, int status, JsonNode corpo) throws IOException {
        byte[] bytes = MAPPER.writeValueAsBytes(corpo);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream saida = exchange.getResponseBody()) {
            saida.write(bytes);
        }
        exchange.close();
    }
}
