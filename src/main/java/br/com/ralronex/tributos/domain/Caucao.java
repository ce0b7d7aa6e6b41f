/*
 * JPA entity for table TRIBCAUCAO, keyed by column idkey through the sequence named in
 * @EloSequence, that must reference an Entidade and carries a set of TipoCaucao. Its accessors are
 * written by hand rather than by Lombok. caucaoTipos has no setter, so callers change it in place
 * through the returned set.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "TRIBCAUCAO")
@EqualsAndHashCode(of = "id")
public class Caucao implements EloEntity<Long> {

  @Id
  @Column(name = "idkey")
  @EloSequence(sequenceName = "S_TRIBCAUCAO_ID")
  private Long id;

  @ManyToOne
  @NotNull
  private Entidade entidade;

  private Long caucao;

  @Length(max = 60)
  @Caption("Número Alvará")
  private String numeroAlvara;

  @Length(max = 1000)
  @Caption("Motivo")
  private String motivo;

  private LocalDate dataInclusao;

  @Caption("Usuário")
  @Length(max = 250)
  private String usuario;

  /**
   * Defaults to FALSE and is stored through BooleanToStringConverter instead of as a native
   * boolean column.
   */
  @Convert(converter = BooleanToStringConverter.class)
  @Caption("Doação")
  private Boolean doacao = Boolean.FALSE;

  /**
   * Rows in tribcaucaotipo pair tribcaucao_idkey with tipocaucao. CascadeType.ALL cascades to the
   * TipoCaucao entities themselves, not just the link rows, so removing a Caucao also removes its
   * linked TipoCaucao.
   */
  @OneToMany(cascade = CascadeType.ALL)
  @JoinTable(name = "tribcaucaotipo",
      joinColumns = @JoinColumn(name = "tribcaucao_idkey", referencedColumnName = "idkey"),
      inverseJoinColumns = @JoinColumn(name = "tipocaucao", referencedColumnName = "tipocaucao"))
  private final Set<TipoCaucao> caucaoTipos = new HashSet<>();

  public String getNumeroAlvara() {
    return numeroAlvara;
  }

  public void setNumeroAlvara(String numeroAlvara) {
    this.numeroAlvara = numeroAlvara;
  }

  public String getMotivo() {
    return motivo;
  }

  public void setMotivo(String motivo) {
    this.motivo = motivo;
  }

  public LocalDate getDataInclusao() {
    return dataInclusao;
  }

  public void setDataInclusao(LocalDate dataInclusao) {
    this.dataInclusao = dataInclusao;
  }

  public String getUsuario() {
    return usuario;
  }

  public void setUsuario(String usuario) {
    this.usuario = usuario;
  }

  public Boolean getDoacao() {
    return doacao;
  }

  public void setDoacao(Boolean doacao) {
    this.doacao = doacao;
  }

  /**
   * Returns the live field, so adding or removing elements changes what is persisted.
   */
  public Set<TipoCaucao> getCaucaoTipos() {
    return caucaoTipos;
  }

  @Override
  public Long getId() {
    return id;
  }
  
  @Override
  public void setId(Long id) {
    this.id = id;
  }

  public Entidade getEntidade() {
    return entidade;
  }
  
  public Long getCaucao() {
    return caucao;
  }
  
  public void setEntidade(Entidade entidade) {
    this.entidade = entidade;
  }
  
  public void setCaucao(Long caucao) {
    this.caucao = caucao;
  }
  
}
