/*
 * Carries the entidade, exercicio, lote and sequencia key with the new nossoNumero string.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

@Data
public class AtualizaNossoNumeroDTO {

    private Long entidade;

    private Long exercicio;

    private Long lote;

    private Long sequencia;

    private String nossoNumero;
}
