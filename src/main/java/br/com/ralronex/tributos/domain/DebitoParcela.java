/*
 * JPA entity for one parcela of a Debito, keyed by an embedded id that reuses the parent Debito's
 * key columns plus a parcela number. It holds dates and registry and court fields, sums its
 * tributo lines, and owns child observation rows whose ids are copied from its own id.
 * setDebitoAndUpdateIdParcela ties these together in a fixed order: attach the Debito, take its
 * next parcela number, then push the completed id into every observation.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.dto.DebitoDetalheParcelasDTO;
import br.com.ralronex.tributos.dto.SituacaoLegal;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

/**
 * Equality, hashCode and toString use only id, so two unsaved instances with null ids compare
 * equal. The hashCode also changes when the parcela inside id is reassigned.
 */
@Data
@Entity
@Table(name = "tribdebitoparcela")
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class DebitoParcela implements EloEntity<DebitoParcelaId>, Serializable {

  @EmbeddedId
  private DebitoParcelaId id;

  /**
   * New instances start as NO_EXERCICIO until something sets another value.
   */
  private SituacaoLegal situacaoLegal = SituacaoLegal.NO_EXERCICIO;

  @ManyToOne
  private SituacaoParcela situacaoDebito;

  private LocalDate dataLancamento;

  private LocalDate dataVencimento;

  private LocalDate dataSituacao;

  private LocalDate dataDividaAtiva;

  private Long tipoCalculoDebito = 0L;

  private Long calculo = 0L;

  private Long exercicioLivro;

  private Long livro;

  private Long numeroFolha;

  private Long numeroInscricao;

  private LocalDate dataDistribuicao;

  private Long numeroDistribuicao;

  private Long idCartorio;

  private Long qtdeParcelada;

  private Long situacaoNina;

  private Long existeCadastro;

  private Long situacaoAntiga;

  private Long lote;

  private LocalDate dataMovimento;

  private Long valorPago;

  private Long valorCalculado;

  private Long anoReferencia;

  private Long mesReferencia;

  @EloSequence(sequenceName = "S05IDDEBITOPARCELA")
  private Long idDebitoParcela;

  @Length(max = 30, message = "Tamanho máximo é 30")
  private String processoJudicial;

  private LocalDate dataAjuizamento;

  private Long idProtesto;

  /**
   * Owned by DebitoParcelaTributo.debitoParcela and not cascaded, so tributo rows must be saved on
   * their own.
   */
  @OneToMany(mappedBy = "debitoParcela")
  private List<DebitoParcelaTributo> tributos = new ArrayList<>();

  /**
   * Cascaded and orphan-removed, so dropping an item from this list deletes its row when the
   * change is flushed.
   */
  @OneToMany(mappedBy = "debitoParcela", cascade = CascadeType.ALL, orphanRemoval = true)
  private List<DebitoParcelaObservacao> observacoes = new ArrayList<>();

  /**
   * Shares the id's key columns with Debito, with divida mapped through the guiarecolhimento
   * column; it is lazy and kept out of JSON.
   */
  @MapsId("entidade,exercicio,tipocadastro,cadastrogeral,divida,subdivida")
  @MetaModelIgnore
  @JsonIgnore
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumns(
      {
          @JoinColumn(name = "entidade", referencedColumnName = "entidade"),
          @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
          @JoinColumn(name = "tipocadastro", referencedColumnName = "tipoCadastro"),
          @JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastroGeral"),
          @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento"),
          @JoinColumn(name = "subdivida", referencedColumnName = "subdivida")
      }
  )
  private Debito debito;

  /**
   * Overwrites each listed field with the DTO value, null included. numeroLivro goes to livro and
   * exercicioLivroId goes to exercicioLivro.
   */
  public void updateDadosParcelas(DebitoDetalheParcelasDTO debitoDetalheParcelasDTO) {
    setMesReferencia(debitoDetalheParcelasDTO.getMesReferencia());
    setAnoReferencia(debitoDetalheParcelasDTO.getAnoReferencia());
    setIdCartorio(debitoDetalheParcelasDTO.getIdCartorio());
    setNumeroDistribuicao(debitoDetalheParcelasDTO.getNumeroDistribuicao());
    setLivro(debitoDetalheParcelasDTO.getNumeroLivro());
    setExercicioLivro(debitoDetalheParcelasDTO.getExercicioLivroId());
    setNumeroFolha(debitoDetalheParcelasDTO.getNumeroFolha());
    setNumeroInscricao(debitoDetalheParcelasDTO.getNumeroInscricao());
    setDataAjuizamento(debitoDetalheParcelasDTO.getDataAjuizamento());
    setProcessoJudicial(debitoDetalheParcelasDTO.getProcessoJudicial());
  }

  /**
   * Adds every tributo's valorTotal starting from zero, so an empty list gives 0; for example,
   * 10.50 and 4.50 give 15.00.
   */
  public BigDecimal getValorTotal() {
    return tributos.stream()
        .map(DebitoParcelaTributo::getValorTotal)
        .reduce(BigDecimal.ZERO, BigDecimal::add);
  }

  @JsonIgnore
  public Long getNextSequenceObservacao() {
    // Ignores observations without an id or sequencia and returns the highest sequencia plus one;
    // for existing 1 and 3 it returns 4, and it returns 1 when none qualify.
    return observacoes.stream()
        .filter(item -> Objects.nonNull(item.getId()) && Objects.nonNull(item.getId().getSequencia()))
        .map(DebitoParcelaObservacao::getId)
        .map(DebitoParcelaObservacaoId::getSequencia)
        .max(Long::compare)
        .map(max -> max + 1L)
        .orElse(1L);
  }

  @JsonIgnore
  public void setObservacoesId() {
    for (DebitoParcelaObservacao debitoParcelaObservacao : observacoes) {
      // The new id is stored before the next iteration, so each later call sees it; for example,
      // with an existing 2, two new observations get 3 and then 4.
      if (Objects.isNull(debitoParcelaObservacao.getId())) {
        DebitoParcelaObservacaoId debitoParcelaObservacaoId = new DebitoParcelaObservacaoId();
        debitoParcelaObservacaoId.setSequencia(getNextSequenceObservacao());
        debitoParcelaObservacao.setId(debitoParcelaObservacaoId);
      }
      // Every observation, new or old, gets all seven key parts copied from this id, which must be
      // non-null with its parcela already set.
      debitoParcelaObservacao.getId().setEntidade(id.getEntidade());
      debitoParcelaObservacao.getId().setExercicio(id.getExercicio());
      debitoParcelaObservacao.getId().setTipoCadastro(id.getTipoCadastro());
      debitoParcelaObservacao.getId().setCadastroGeral(id.getCadastroGeral());
      debitoParcelaObservacao.getId().setDivida(id.getDivida());
      debitoParcelaObservacao.getId().setSubDivida(id.getSubDivida());
      debitoParcelaObservacao.getId().setParcela(id.getParcela());
    }
  }

  @JsonIgnore
  public List<DebitoParcelaTributo> getTributosValorMaiorQueZero() {
    // Keeps only tributos whose valor is strictly positive, so zero and negative values are
    // dropped.
    return getTributos()
        .stream()
        .filter(tributo -> tributo.getValor().compareTo(BigDecimal.ZERO) > 0)
        .collect(Collectors.toList());
  }

  /**
   * Order matters here: the parcela must be taken from the Debito before setObservacoesId copies
   * it into the observations, and getId() must already be non-null.
   */
  public void setDebitoAndUpdateIdParcela(Debito debito) {
    setDebito(debito);
    getId().setParcela(debito.getNextNumeroParcela());
    setObservacoesId();
  }

}
