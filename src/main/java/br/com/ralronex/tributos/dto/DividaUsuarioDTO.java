/*
 * Carries one user's insert and cancel flags for one dívida, keyed by entidade, exercício and
 * dívida number, with Lombok accessors and both constructors.
 */
package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * What a user may do on a dívida.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DividaUsuarioDTO {

    private Long entidade;

    private Long exercicio;

    private Long divida;

    private String usuario;

    private Boolean inserir;

    private Boolean cancelar;
}
