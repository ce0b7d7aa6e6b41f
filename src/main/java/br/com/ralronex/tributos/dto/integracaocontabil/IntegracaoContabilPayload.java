/*
 * The message holds no amounts or items, so anything beyond the situation has to be read again
 * from the lot with this id.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import lombok.Data;

/**
 * Outbox message of a financial integration lot: the accounting side loads the rest by id.
 */
@Data
public class IntegracaoContabilPayload {

    private Long id;
    private SituacaoIntegracaoContabil situacao;
}
