/*
 * Persistent monetary update row mapped to TRIBATUALIZACAOMONETARIA that exposes only its id;
 * equals and hashCode follow that id alone.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRIBATUALIZACAOMONETARIA")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
public class AtualizacaoMonetaria implements EloEntity<Long>, Serializable {

    /**
     * There is no generation annotation, so under JPA the id must be set before the row is
     * persisted.
     */
    @Id
    private Long id;
}
