// Stand-in for the Unico file store, which cannot be reached from here: a small HTTP server on localhost that
// serves the files kept in a local folder by their id.
package br.com.ralronex.stubs.unico;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Endpoints (base {@code http://localhost:<port>}): {@code GET /arquivos/<id>} answers the file {@code <id>.pdf} of
 * the folder (404 when absent). {@code main} runs it on
 * port 8795 (or the first argument) over the folder given as second argument ({@code target/unico-arquivos} by default).
 */
public final class UnicoArquivosStandIn implements AutoCloseable {

    public static final int PORTA_PADRAO = 8795;

    private final HttpServer server;

    private final Path pasta;

    private UnicoArquivosStandIn(int porta, Path pasta) throws IOException {
        this.pasta = Files.createDirectories(pasta);
        server = HttpServer.create(new InetSocketAddress("localhost", porta), 0);
        server.createContext("/arquivos/", this::arquivo);
        server.start();
    }

    /**
     * Starts the stand-in over the folder; port 0 takes a free port.
     */
    public static UnicoArquivosStandIn start(int porta, Path pasta) throws IOException {
        return new UnicoArquivosStandIn(porta, pasta);
    }

    public static void main(String[] args) throws IOException {
        UnicoArquivosStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : PORTA_PADRAO,
                Path.of(args.length > 1 ? args[1] : "target/unico-arquivos"));
        System.out.println("Unico file store stand-in em " + standIn.getUrlBase());
    }

    /**
     * The value of {@code tributos.unico.arquivos-url} that points at this stand-in.
     */
    public String getUrlBase() {
        return "http://localhost:" + server.getAddress().getPort() + "/arquivos";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void arquivo(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/arquivos/".length());
        if (!id.matches("\\d+")) {
            responder(exchange, 400, new byte[0]);
            return;
        }
        Path arquivo = pasta.resolve(id + ".pdf");
        if (Files.exists(arquivo)) {
            exchange.getResponseHeaders().set("Content-Type", "application/pdf");
            responder(exchange, 200, Files.readAllBytes(arquivo));
        } else {
            responder(exchange, 404, new byte[0]);
        }
    }

    private static void responder(HttpExchange exchange, int status, byte[] corpo) throws IOException {
        exchange.sendResponseHeaders(status, corpo.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(corpo);
        }
    }
}
