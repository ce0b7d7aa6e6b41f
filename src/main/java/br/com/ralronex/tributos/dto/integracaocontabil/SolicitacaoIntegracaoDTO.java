/*
 * Every field must be present for validation to pass; entidade, exercício and lote together name
 * the lot.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * A request to send one lot to accounting: the kind of movement and the lot's key.
 */
@Data
public class SolicitacaoIntegracaoDTO {

    @NotNull
    private TipoMovimento tipo;

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    @NotNull
    private Long lote;
}
