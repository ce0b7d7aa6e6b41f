/*
 * JPA entity for table TRIBDOCUMENTOGRUPO grouping document types through the join table
 * tribdocumentogrupotipo, plus a flag for sequencing per exercise. toString omits the lazy type
 * list so printing does not trigger its load.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(exclude = "tiposDocumento")
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBDOCUMENTOGRUPO")
public class GrupoDocumento implements EloEntity<Long> {

  @Id
  @Caption("Grupo Documento")
  @Column(name = "grupodocumento")
  @EloSequence(sequenceName = "S_GRUPODOCUMENTO_ID")
  private Long id;

  @NotBlank
  @Column(length = 60)
  private String descricao;

  /**
   * The Boolean is stored as text through BooleanToStringConverter; new groups default to true.
   */
  @NotNull
  @Convert(converter = BooleanToStringConverter.class)
  @Caption("Sequência por Exercício")
  private Boolean sequenciaPorExercicio = true;

  /**
   * Null until set or loaded, since no initializer creates it.
   */
  @ManyToMany(fetch = FetchType.LAZY)
  @JoinTable(name = "tribdocumentogrupotipo",
      joinColumns = @JoinColumn(name = "grupodocumento", insertable = false, updatable = false),
      inverseJoinColumns = @JoinColumn(name = "tipodocumento")
  )
  private List<DocumentoTipo> tiposDocumento;

}
