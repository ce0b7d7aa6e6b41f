/*
 * Builds the ManutencaoBancariaCEFClient bean around one Jaxb2Marshaller bound to the classes of
 * the context-path package. The same instance writes requests and reads responses, so both
 * directions share one set of bindings.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.tributos.ws.soap.client.ManutencaoBancariaCEFClient;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;

@Configuration
public class SoapClientConfiguration {

    private static String CONTEXT_PATH_MARSHALLER = "br.com.ralronex.soap.webservice.caixa.manutencao";
    /**
     * This setting has no default, so the context fails to start when it is missing.
     */
    @Value("${tributos.caixa.manutencao-cobranca-url}")
    private String uriManutencaoBancariaCef;

    @Bean
    public Jaxb2Marshaller marshaller() {
        Jaxb2Marshaller marshaller = new Jaxb2Marshaller();
        // The marshaller only handles classes that JAXB finds through this package.
        marshaller.setContextPath(CONTEXT_PATH_MARSHALLER);
        return marshaller;
    }

    @Bean
    public ManutencaoBancariaCEFClient cefClient(Jaxb2Marshaller marshaller) {
        ManutencaoBancariaCEFClient client = new ManutencaoBancariaCEFClient();
        // Every call goes to the endpoint of the setting tributos.caixa.manutencao-cobranca-url.
        client.setDefaultUri(uriManutencaoBancariaCef);
        client.setMarshaller(marshaller);
        client.setUnmarshaller(marshaller);
        return client;
    }

}
