/*
 * JPA entity mapped to table tribevento, keyed by a Long in column evento, holding an event type,
 * description, variable text and result size.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "tribevento")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
public class EventoSituacaoParcela implements EloEntity<Long> , Serializable {

  /**
   * Equality and hash use only this id, so two unsaved instances with null ids compare equal.
   */
  @Id
  @Column(name = "evento")
  @EloSequence
  private Long id;
  private TipoEventoSituacaoParcelaEnum tipoEventoSituacaoParcela;
  private String descricao;
  private String textoVariavel;
  private Long tamanhoResultado;
}
