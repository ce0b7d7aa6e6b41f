// Stand-in for the maker's procuradoria Feign client (the Procuradoria's system, outside this
// machine): it keeps every petition file it was sent, in memory and in a local folder, instead of
// delivering it.
package br.com.ralronex.procuradoria.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

/**
 * Receives the grouped file (petition and its CDAs) of a petition sent to the Procuradoria.
 */
public class PeticaoProcuradoriaClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(PeticaoProcuradoriaClient.class);

    private final List<EnvioPeticaoProcuradoria> recebidos = new CopyOnWriteArrayList<>();

    private final Path pasta;

    public PeticaoProcuradoriaClient(@Value("${ralronex.procuradoria.pasta:${java.io.tmpdir}/procuradoria-recebidos}") String pasta) {
        this.pasta = Path.of(pasta);
    }

    /**
     * Takes the petition; the Procuradoria answers with its protocol, here the order of arrival.
     */
    public String enviarPeticao(EnvioPeticaoProcuradoria envio) {
        recebidos.add(envio);
        try {
            Files.createDirectories(pasta);
            Files.write(pasta.resolve(envio.getNomeArquivo()), envio.getArquivo());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        LOGGER.info("Procuradoria recebeu a petição {} ({} bytes) em {}", envio.getNomeArquivo(), envio.getArquivo().length, pasta);
        return String.valueOf(recebidos.size());
    }

    /**
     * What the Procuradoria was sent so far, in order.
     */
    public List<EnvioPeticaoProcuradoria> getRecebidos() {
        return List.copyOf(recebidos);
    }
}
