/*
 * Same shape as the financial lot's message, with the id naming a patrimonial integration instead
 * of a lot.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import lombok.Data;

/**
 * Outbox message of a patrimonial integration: the accounting side loads the rest by id.
 */
@Data
public class IntegracaoPatrimonialPayload {

    private Long id;
    private SituacaoIntegracaoContabil situacao;
}
