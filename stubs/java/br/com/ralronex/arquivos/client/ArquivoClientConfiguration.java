// Stand-in for the maker's file-storage library (not served by any registry): the two storage clients.
package br.com.ralronex.arquivos.client;

import java.nio.file.Paths;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

/**
 * The default client (bean "arquivoClient", primary) and the one qualified "novo" share the same
 * local folder, so a file stored by either can be found, downloaded or removed by both.
 */
@Configuration
public class ArquivoClientConfiguration {

    private final String dir;
    private final String urlBase;

    public ArquivoClientConfiguration(@Value("${ralronex.arquivos.dir:./target/arquivos}") String dir,
                                      @Value("${ralronex.arquivos.url-base:http://localhost:${server.port:8080}${server.servlet.context-path:}}") String urlBase) {
        this.dir = dir;
        this.urlBase = urlBase;
    }

    @Bean
    @Primary
    public ArquivoClient arquivoClient() {
        return new ArquivoClient(Paths.get(dir), urlBase);
    }

    @Bean
    @Qualifier("novo")
    public ArquivoClient arquivoClientNovo() {
        return new ArquivoClient(Paths.get(dir), urlBase);
    }
}
