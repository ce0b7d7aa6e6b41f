/*
 * Embeddable composite key of entity, exercise and month; @Data supplies equals and hashCode over
 * all three fields.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Embeddable
@Data
public class ExercicioMesId implements Serializable {

  @NotNull
  private Long entidade;

  @NotNull
  private Long exercicio;

  @NotNull
  private Long mes;

}
