/*
 * Entity whose only content is its key: a multa number under one EntidadeCorrecao. Equality uses
 * the id, and the id's equals compares the referenced correction and the multa number.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "TRIBENTIDADECORRECAOMULTA")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class EntidadeCorrecaoMulta implements EloEntity<EntidadeCorrecaoMultaId>, Serializable {

    @EmbeddedId
    private EntidadeCorrecaoMultaId id;
}
