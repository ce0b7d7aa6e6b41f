package br.com.ralronex.tributos.util;

import br.com.ralronex.tributos.config.CustomResponseErrorHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Objects;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Classe utilitária para realização de coisas referentes ao RESTTemplate.
 */
public class RestTemplateUtils {

  /**
   * Objeto único durante o ciclo de vida da aplicação.
   */
  public static RestTemplate restTemplate = new RestTemplate();

  /**
   * Método responsável por fornecer o objeto RestTemplate devidamente instanciado.
   * 
   * @param certificado espera-se o certificado em bytes a ser utilizado na comunicação.
   * @param senhaCertificado senha do certificado a ser usado na comunicação.
   * @return RestTemplate tratado.
   * @throws KeyStoreException caso ocorra algum problema na conversão ou transformação dos bytes.
   * @throws CertificateException caso ocorra algum problema ao transformar os bytes em certificado.
   * @throws IOException caso ocorra algum problema.
   * @throws NoSuchAlgorithmException caso ocorra algum problema ao tratar os bytes, o algoritimo não existir.
   * @throws UnrecoverableKeyException caso ocorra algum problema ao recuperar a senha do certificado.
   * @throws KeyManagementException caso ocorra algum problema ao tratar os bytes.
   */
  public static RestTemplate getRestTemplateComCertificado(byte[] certificado, String senhaCertificado) throws KeyStoreException, CertificateException,
      IOException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyManagementException {
    restTemplate.setErrorHandler(new CustomResponseErrorHandler());

    if (Objects.isNull(certificado)) {
      return restTemplate;
    }

    // certificado do cliente
    KeyStore clientStore = KeyStore.getInstance("PKCS12");
    clientStore.load(new ByteArrayInputStream(certificado), senhaCertificado.toCharArray());

    SSLContextBuilder sslContextBuilder = new SSLContextBuilder();
    sslContextBuilder.setProtocol("TLS");
    sslContextBuilder.loadKeyMaterial(clientStore, senhaCertificado.toCharArray());
    sslContextBuilder.loadTrustMaterial(new TrustSelfSignedStrategy());
    SSLConnectionSocketFactory sslConnectionSocketFactory =
        new SSLConnectionSocketFactory(sslContextBuilder.build());

    // Each call builds its own client, which nobody closes: its connections are not kept for reuse.
    CloseableHttpClient httpClient = HttpClients.custom().setSSLSocketFactory(sslConnectionSocketFactory)
        .setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE).build();
    HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory(httpClient);
    requestFactory.setConnectTimeout(5000);
    requestFactory.setReadTimeout(30000);

    RestTemplate restTemplateComCertificado = new RestTemplate(requestFactory);
    restTemplateComCertificado.setErrorHandler(new CustomResponseErrorHandler());

    return restTemplateComCertificado;
  }
}
