/*
 * JPA entity for table TRIBFERIADO storing a dated, described holiday with its period and three
 * flags; equality rests on id alone.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBFERIADO")
public class Feriado implements EloEntity<Long> {

  @Id
  @EloSequence(sequenceName = "S_TRIBFERIADO_ID")
  private Long id;

  @NotNull
  private LocalDate data;

  @NotNull
  @Length(max = 150)
  private String descricao;

  /**
   * New instances default to INTEGRAL and the flags below to FALSE; these initializers only apply
   * to objects built in code, since loaded rows supply their own values.
   */
  private Periodo periodo = Periodo.INTEGRAL;

  private Boolean fixo = Boolean.FALSE;

  @Column(name = "pontofacultativo")
  private Boolean pontoFacultativo = Boolean.FALSE;

  private Boolean recesso = Boolean.FALSE;

}
