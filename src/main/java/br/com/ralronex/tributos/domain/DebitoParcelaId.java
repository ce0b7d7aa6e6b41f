/*
 * Composite key for DebitoParcela, made of seven Long parts that bean validation requires to be
 * non-null, with divida stored in the guiarecolhimento column to match the entity's join. Ids are
 * built either through the hand-written builder or from a negotiated-payment DTO via
 * fromPagamentoNegociado, which sends all seven values through the same builder.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.tributos.dto.DebitoPagamentoNegociadoDTO;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hashCode cover all seven fields, and setters are generated, so changing any part
 * after the key is placed in a hash collection moves its bucket.
 */
@Data
@Embeddable
@EqualsAndHashCode
public class DebitoParcelaId implements Serializable {

  @NotNull(message = "Entidade é obrigatório na Débito Parcela")
  private Long entidade;

  @NotNull(message = "Exercício vigente é obrigatório na Débito Parcela")
  private Long exercicio;

  @NotNull(message = "Tipo Cadastro é obrigatório para a Débito Parcela")
  private Long tipoCadastro;

  @NotNull(message = "Cadastro Geral é obrigatório para a Débito Parcela")
  private Long cadastroGeral;

  @NotNull(message = "Dívida é obrigatório para a Débito Parcela")
  @Column(name = "guiarecolhimento")
  private Long divida;

  @NotNull(message = "Subdivida é obrigatório para a Débito Parcela")
  private Long subDivida;

  @NotNull(message = "Parcela é obrigatório para a Débito Parcela")
  private Long parcela;

  public static DebitoParcelaIdBuilder builder() {
    return new DebitoParcelaIdBuilder();
  }

  /**
   * Copies the DTO's seven key values one to one, and nulls pass through until validation runs.
   */
  public static DebitoParcelaId fromPagamentoNegociado(DebitoPagamentoNegociadoDTO dto) {
    return builder()
        .entidade(dto.getEntidade())
        .exercicio(dto.getExercicio())
        .divida(dto.getDivida())
        .subDivida(dto.getSubDivida())
        .parcela(dto.getParcela())
        .tipoCadastro(dto.getTipoCadastro())
        .cadastroGeral(dto.getCadastroGeral())
        .build();
  }

  /**
   * Fields left unset stay null. Each build() call returns a fresh DebitoParcelaId, so one builder
   * can produce several ids.
   */
  public static final class DebitoParcelaIdBuilder {
    private Long entidade;
    private Long exercicio;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long divida;
    private Long subDivida;
    private Long parcela;

    /**
     * Private, so builder() is the only way to obtain an instance.
     */
    private DebitoParcelaIdBuilder() {
    }

    public DebitoParcelaIdBuilder entidade(Long entidade) {
      this.entidade = entidade;
      return this;
    }

    public DebitoParcelaIdBuilder exercicio(Long exercicio) {
      this.exercicio = exercicio;
      return this;
    }

    public DebitoParcelaIdBuilder tipoCadastro(Long tipoCadastro) {
      this.tipoCadastro = tipoCadastro;
      return this;
    }

    public DebitoParcelaIdBuilder cadastroGeral(Long cadastroGeral) {
      this.cadastroGeral = cadastroGeral;
      return this;
    }

    public DebitoParcelaIdBuilder divida(Long divida) {
      this.divida = divida;
      return this;
    }

    public DebitoParcelaIdBuilder subDivida(Long subDivida) {
      this.subDivida = subDivida;
      return this;
    }

    public DebitoParcelaIdBuilder parcela(Long parcela) {
      this.parcela = parcela;
      return this;
    }

    public DebitoParcelaId build() {
      DebitoParcelaId debitoParcelaId = new DebitoParcelaId();
      debitoParcelaId.setEntidade(entidade);
      debitoParcelaId.setExercicio(exercicio);
      debitoParcelaId.setTipoCadastro(tipoCadastro);
      debitoParcelaId.setCadastroGeral(cadastroGeral);
      debitoParcelaId.setSubDivida(subDivida);
      debitoParcelaId.setDivida(divida);
      debitoParcelaId.setParcela(parcela);
      return debitoParcelaId;
    }
  }
}
