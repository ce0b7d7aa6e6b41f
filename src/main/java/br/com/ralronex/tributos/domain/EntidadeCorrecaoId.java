/*
 * Composite key of an entidade correction setting, with @Data comparing entidade, exercicio and
 * sequencia by value.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.Data;

@Data
@Embeddable
public class EntidadeCorrecaoId implements Serializable {

    private Long entidade;

    private Long exercicio;

    private Long sequencia;
}
