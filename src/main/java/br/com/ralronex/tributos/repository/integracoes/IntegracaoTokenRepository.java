/*
 * Keeps integration tokens and finds the one stored for a bank number and an
 * IntegracaoTokenOperation.
 */
package br.com.ralronex.tributos.repository.integracoes;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.integracoes.IntegracaoToken;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;

import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * The Optional is empty when no token exists; if two records share bank and operation, the query
 * throws rather than choosing one.
 */
public interface IntegracaoTokenRepository extends CrudRepository<IntegracaoToken, Long> {

    /**
     * The token kept for the bank and operation (one record each).
     */
    @Query("select t from IntegracaoToken t where t.banco = :banco and t.operation = :operation")
    Optional<IntegracaoToken> findIntegracaoTokenByBancoAndAndOperation(@Param("banco") Long banco,
                                                                       @Param("operation") IntegracaoTokenOperation operation);
}
