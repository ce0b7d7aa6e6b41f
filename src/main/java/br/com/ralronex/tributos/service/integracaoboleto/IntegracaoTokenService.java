/*
 * Contract for storing and reading access tokens by bank code and operation; accept tells which
 * token type an implementation handles.
 */
package br.com.ralronex.tributos.service.integracaoboleto;

import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;

import java.util.Optional;

public interface IntegracaoTokenService {

    boolean accept(String tipo);

    String saveIntegracaoToken(Long codigoBanco, IntegracaoTokenOperation operation, String newAccessToken);

    Optional<String> getAccessToken(Long codigoBanco, IntegracaoTokenOperation operation);
}
