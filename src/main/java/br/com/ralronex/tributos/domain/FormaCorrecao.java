/*
 * Correction method entity in table FORMACORRECAO holding a description, a month count, a
 * correction type, two event texts, two flags and an owned list of composite indices. The list is
 * the inverse side of a mapping held by each IndiceComposto's id.formaCorrecao. Elements added or
 * replaced therefore need setVinculoIndice, which hands this instance to each element's
 * setFormaCorrecao before saving. Cascade ALL with orphan removal ties the indices' lifecycle to
 * this entity, and toString covers only id and descricao, so printing never touches the list.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.acrescimo.IndiceComposto;
import br.com.ralronex.tributos.domain.acrescimo.TipoCorrecao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.ToString;

import net.sf.ehcache.pool.sizeof.annotations.IgnoreSizeOf;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "FORMACORRECAO")
@ToString(of = {"id", "descricao"})
@EqualsAndHashCode(of = "id")
public class FormaCorrecao implements EloEntity<Long>, Serializable {

  private static final long serialVersionUID = 1L;

  @Id
  @EloSequence
  @Column(name = "FORMACORRECAO")
  private Long id;

  @Length(max = 50)
  @NotEmpty(message = "A descrição é obrigatória")
  private String descricao;

  // Bounds are inclusive, so 0 and 12 pass while -1 and 13 fail; null passes @Min and @Max and is
  // caught only by @NotNull.
  @NotNull(message = "O número de meses é obrigatório.")
  @Min(value = 0 , message = "O número de meses deve ser maior que 0.")
  @Max(value = 12, message = "O número de meses deve ser menor que 12.")
  private Long meses;

  @Column(name = "tipocorrecao")
  @NotNull(message = "O tipo de correção é obrigatório")
  private TipoCorrecao tipoCorrecao;

  @Column(name = "eventodatacalculo")
  @Length(max = 1000)
  private String eventoDataCalculo;

  @Column(name = "eventodepoiscorrigir")
  @Length(max = 1000)
  private String eventoDepoisCorrigir;

  // Flags start FALSE for new instances; a null can still be set through the setters since no
  // @NotNull guards them.
  @Column(name = "convertemoeda")
  private Boolean converteMoeda = Boolean.FALSE;

  @Column(name = "agregaaovalordoprincipal")
  private Boolean agregaAoValorDoPrincipal = Boolean.FALSE;

  // Removing an element from this list deletes its row through orphanRemoval; @IgnoreSizeOf makes
  // Ehcache size calculations skip the list.
  @OneToMany(mappedBy = "id.formaCorrecao", cascade = CascadeType.ALL, orphanRemoval = true)
  @IgnoreSizeOf
  private List<IndiceComposto> indices = new ArrayList<>();

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public void setId(Long id) {
    this.id = id;
  }

  public String getDescricao() {
    return descricao;
  }

  public void setDescricao(String descricao) {
    this.descricao = descricao;
  }

  public Long getMeses() {
    return meses;
  }

  public void setMeses(Long meses) {
    this.meses = meses;
  }

  public TipoCorrecao getTipoCorrecao() {
    return tipoCorrecao;
  }

  public void setTipoCorrecao(TipoCorrecao tipoCorrecao) {
    this.tipoCorrecao = tipoCorrecao;
  }

  public String getEventoDataCalculo() {
    return eventoDataCalculo;
  }

  public void setEventoDataCalculo(String eventoDataCalculo) {
    this.eventoDataCalculo = eventoDataCalculo;
  }

  public String getEventoDepoisCorrigir() {
    return eventoDepoisCorrigir;
  }

  public void setEventoDepoisCorrigir(String eventoDepoisCorrigir) {
    this.eventoDepoisCorrigir = eventoDepoisCorrigir;
  }

  public Boolean getConverteMoeda() {
    return converteMoeda;
  }

  public void setConverteMoeda(Boolean converteMoeda) {
    this.converteMoeda = converteMoeda;
  }

  public Boolean getAgregaAoValorDoPrincipal() {
    return agregaAoValorDoPrincipal;
  }

  public void setAgregaAoValorDoPrincipal(Boolean agregaAoValorDoPrincipal) {
    this.agregaAoValorDoPrincipal = agregaAoValorDoPrincipal;
  }

  public List<IndiceComposto> getIndices() {
    return indices;
  }

  // Replaces the whole list; new elements are not linked back until setVinculoIndice runs.
  public void setIndices(List<IndiceComposto> indices) {
    this.indices = indices;
  }

  // Iterates the current list, so an empty list does nothing and a null one set through setIndices
  // throws NullPointerException.
  public void setVinculoIndice() {
    indices.forEach(indiceComposto -> indiceComposto.setFormaCorrecao(this));
  }

}
