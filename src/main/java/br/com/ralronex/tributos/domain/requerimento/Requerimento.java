/*
 * Request entity identified only by a RequerimentoId of entidade, exercicio and number; equals,
 * hashCode and toString all follow that key.
 */
package br.com.ralronex.tributos.domain.requerimento;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A taxpayer's request (requerimento).
 */
@Entity
@Table(name = "TRIBREQUERIMENTO")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
public class Requerimento implements EloEntity<RequerimentoId>, Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private RequerimentoId id;
}
