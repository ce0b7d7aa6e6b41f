/*
 * Stores and reads bank access tokens of type JWT, one row per bank code and operation. Reads
 * return a token only while the stored entity reports itself valid. Saves update the existing row
 * for the pair or create a new one. Each save takes the expiration from the token's own "exp"
 * claim.
 */
package br.com.ralronex.tributos.service.integracaoboleto;

import br.com.ralronex.tributos.domain.integracoes.IntegracaoToken;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;
import br.com.ralronex.tributos.repository.integracoes.IntegracaoTokenRepository;
import br.com.ralronex.tributos.util.JWTTokenUtils;

import java.util.HashMap;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class IntegracaoTokenJWTServiceImpl implements IntegracaoTokenService {

    private final IntegracaoTokenRepository repository;

    public IntegracaoTokenJWTServiceImpl(IntegracaoTokenRepository repository) {
        this.repository = repository;
    }

    @Override
    public Optional<String> getAccessToken(Long codigoBanco, IntegracaoTokenOperation operation) {
        // Empty when no row exists for the pair or when isValid() is false, so callers must then
        // obtain and save a new token.
        return this.getIntegracaoToken(codigoBanco, operation)
                .filter(IntegracaoToken::isValid)
                .map(IntegracaoToken::getValor);
    }

    @Override
    public boolean accept(String tipo) {
        // Exact, case-sensitive match; "jwt" or null is not accepted.
        return "JWT".equals(tipo);
    }

    @Override
    public String saveIntegracaoToken(Long codigoBanco, IntegracaoTokenOperation operation, String newAccessToken) {
        Optional<IntegracaoToken> token = this.getIntegracaoToken(codigoBanco, operation);

        // Acts as an upsert per bank and operation pair. It returns the value held by the saved
        // entity.
        return token.isEmpty() ?
                this.createIntegracaoToken(codigoBanco, operation, newAccessToken).getValor() :
                this.updateIngracaoToken(token.get(), newAccessToken).getValor();
    }

    private Optional<IntegracaoToken> getIntegracaoToken(Long codigoBanco, IntegracaoTokenOperation operation) {
        return this.repository.findIntegracaoTokenByBancoAndAndOperation(codigoBanco, operation);
    }

    private IntegracaoToken createIntegracaoToken(Long codigoBanco, IntegracaoTokenOperation operation, String newAccessToken) {
        IntegracaoToken token = new IntegracaoToken();
        token.setBanco(codigoBanco);
        token.setOperation(operation);
        token.setValor(newAccessToken);
        token.setExpiracao(this.getExpirationTimeInMillisecondFromJWTToken(newAccessToken));

        return this.repository.save(token);
    }

    private IntegracaoToken updateIngracaoToken(IntegracaoToken token, String newAccessToken) {
        token.setValor(newAccessToken);
        token.setExpiracao(this.getExpirationTimeInMillisecondFromJWTToken(newAccessToken));

        return this.repository.save(token);
    }

    private String getExpirationTimeInMillisecondFromJWTToken(String encodedToken) {
        // Decodes the token and reads "exp" from the "payload" map, cast to String, which becomes
        // the stored expiracao.
        return (String) ((HashMap) JWTTokenUtils.decodeToken(encodedToken).get("payload")).get("exp");
    }

}
