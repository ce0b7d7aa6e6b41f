/*
 * Carries the entidade, exercicio, lote and sequencia key with the new motivoDeducao code.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

@Data
public class AtualizaMotivoDeducaoDTO {

    private Long entidade;

    private Long exercicio;

    private Long lote;

    private Long sequencia;

    private Long motivoDeducao;
}
